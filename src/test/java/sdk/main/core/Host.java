/*
 * Gives the tests a shared setup. config builds an SDK configuration for device d1, and init
 * applies it and records every event into the static events list. startBroker starts an in-memory
 * MQTT broker plus a backend client, which publishUntil uses to push payloads while it idles the
 * main looper. msg and array build message JSON, deliver hands that JSON straight to the in-app
 * module, and shown and texts read the displayed panel back. The fields are static and shared by
 * every test, so stopBroker must follow each startBroker.
 */
package sdk.main.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/** Plays the host app and the backend in tests. */
class Host {
    /** Each recorded event as "KEY id". */
    static final List<String> events = new ArrayList<>();
    static Server broker;
    static MqttClient backend;

    static Config config() {
        Config config = new Config();
        config.application = RuntimeEnvironment.getApplication();
        config.context = config.application;
        config.enableInAppMessaging = true;
        config.loggingEnabled = true;
        config.deviceID = "d1";
        // Loopback port 1. Tests that need MQTT replace this with the URL that startBroker
        // returns.
        config.mqttBrokerUrl = "tcp://127.0.0.1:1"; // no broker
        return config;
    }

    static ModuleIAM init(Config config) {
        CoreInternal.sharedInstance().init(config);
        // The list is static, so entries left over from an earlier init or test are dropped here.
        events.clear();
        CoreInternal.sharedInstance().events().listeners.add((key, event, user, instant, custom, check) ->
                events.add(key + " " + (event == null ? null : event.get("id"))));
        return CoreInternal.sharedInstance().iam();
    }

    /** Fields in single quotes. */
    static String msg(String id, String fields) {
        // Supplies a far end date and showCount 1 ahead of the caller's fields, and the tests pass
        // showCount or endDate again to replace them. For example, msg("m1", ",'title':'Hi'")
        // gives {"id":"m1","endDate":"2099-01-01T00:00:00Z","showCount":1,"title":"Hi"}.
        return ("{'id':'" + id + "','endDate':'2099-01-01T00:00:00Z','showCount':1" + fields + "}").replace('\'', '"');
    }

    static String array(String... messages) {
        return "[" + String.join(",", messages) + "]";
    }

    static void deliver(String... messages) {
        CoreInternal.sharedInstance().iam().updateMessages(array(messages));
    }

    static LinearLayout shown(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The panel is taken to be the content view's last child. With no children, getChildAt(-1)
        // returns null, and so does this method.
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof LinearLayout ? (LinearLayout) last : null;
    }

    static String texts(LinearLayout panel) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < panel.getChildCount(); i++) {
            // Assumes every child is a TextView. Each text is followed by a space, so a missing
            // body shows as two spaces, as in "First  Close ".
            texts.append(((TextView) panel.getChildAt(i)).getText()).append(' ');
        }
        return texts.toString();
    }

    static String startBroker() throws Exception {
        int port;
        // Asks the OS for a free port, then closes the socket so the broker can bind to that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Properties properties = new Properties();
        properties.setProperty("host", "127.0.0.1");
        properties.setProperty("port", String.valueOf(port));
        properties.setProperty("persistence_enabled", "false");
        properties.setProperty("telemetry_enabled", "false");
        broker = new Server();
        broker.startServer(new MemoryConfig(properties));
        backend = new MqttClient("tcp://127.0.0.1:" + port, "backend", new MemoryPersistence());
        backend.connect();
        return "tcp://127.0.0.1:" + port;
    }

    static void stopBroker() throws Exception {
        backend.disconnect();
        broker.stopServer();
    }

    /** Publishes on topic, if any, and runs the main looper until done. */
    static void publishUntil(String topic, String payload, BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (topic != null) {
                // QoS 1 and not retained. A copy sent before the SDK has subscribed is lost, which
                // is why the payload is republished every round.
                backend.publish(topic, payload.getBytes(), 1, false);
            }
            Thread.sleep(100);
            // Runs the tasks queued on the main looper before checking done, so that work handed
            // to the main thread can finish.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
        }
        // Reached after 100 rounds of 100 ms, about ten seconds.
        fail("timed out");
    }
}
