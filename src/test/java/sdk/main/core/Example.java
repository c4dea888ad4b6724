/*
 * Shows an in-app message end to end under Robolectric. It starts a local MQTT broker, inits the
 * SDK against it and publishes a modal message. It then polls until a panel appears, prints the
 * panel's texts and the recorded events, and stops the broker.
 */
package sdk.main.core;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's example, not one of the tests: a host app shows what the backend publishes. */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Config config = Host.config();
        config.mqttBrokerUrl = Host.startBroker();
        config.loggingEnabled = false;
        Host.init(config);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The topic ends in the configured device id, d1, and this is the topic the SDK receives
        // from.
        Host.publishUntil("iam/d1", Host.array(Host.msg("m1", ",'layout':'MODAL','title':'Hi','body':'Welcome',"
                + "'actions':[{'label':'Open','url':'app://offer'}]")), () -> Host.shown(activity) != null);
        System.out.println("Shown: " + Host.texts(Host.shown(activity)) + "\nRecorded: " + Host.events);
        Host.stopBroker();
    }
}
