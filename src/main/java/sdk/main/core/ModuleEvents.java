/*
 * Passes recorded events to listeners in the same process. Each call logs the key and
 * segmentation, stamps the current time and calls every listener in the order they were added.
 * Host events and system events take the same path. They differ only in the custom flag.
 */
package sdk.main.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Records events: each is logged and raised to the listeners. Nothing is uploaded. */
public class ModuleEvents extends ModuleBase {

    interface InTrackEventListener {
        void onEventRaised(String eventKey, Map<String, Object> event, UserDetails userDetails,
                           UtilsTime.Instant instant, boolean customEvent, boolean check);
    }

    final List<InTrackEventListener> listeners = new ArrayList<>();

    ModuleEvents(CoreInternal cint) {
        super(cint);
    }

    /** The host's event: listeners check it. */
    public void recordEvent(String key, Map<String, Object> segmentation) {
        raise(key, segmentation, true);
    }

    void recordSystemEvent(String key, Map<String, Object> segmentation) {
        raise(key, segmentation, false);
    }

    private void raise(String key, Map<String, Object> segmentation, boolean custom) {
        _int.L.d("[ModuleEvents] Recording event [" + key + "] " + segmentation);
        UtilsTime.Instant instant = new UtilsTime.Instant(CoreProxy.getCurrentTimeMs());
        for (InTrackEventListener listener : listeners) {
            // userDetails is always null from here. custom is passed as both customEvent and
            // check, so listeners that act only on check ignore system events.
            listener.onEventRaised(key, segmentation, null, instant, custom, custom);
        }
    }
}
