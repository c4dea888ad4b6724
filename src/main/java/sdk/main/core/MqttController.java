/*
 * Keeps one MQTT client. Once connected, it subscribes to the current topic at QoS 1 and posts
 * each UTF-8 payload to ModuleIAM.updateMessages. Activity resume connects and pause disconnects.
 * Identity changes move the subscription while connected. topic is volatile, so the client's
 * callback thread sees the latest value. Every failure is logged and swallowed.
 */
package sdk.main.core;

import android.content.Context;
import android.os.Handler;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;

/**
 * Receives messages on iam/(user id, else device id) while an activity is in the foreground and
 * hands them to ModuleIAM on the main thread. Calls before init do nothing.
 */
enum MqttController {
    INSTANCE;

    MqttAsyncClient client;
    private volatile String topic;

    void init(Context context) {
        // Captured here so that messages, which arrive on the client's thread, reach ModuleIAM on
        // the main thread.
        Handler main = new Handler(context.getMainLooper());
        try {
            // Reads config_, so CoreInternal.init must have run. MemoryPersistence keeps no
            // session state across process restarts.
            client = new MqttAsyncClient(CoreInternal.sharedInstance().config_.mqttBrokerUrl,
                    MqttAsyncClient.generateClientId(), new MemoryPersistence());
            client.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    // Runs on each connect, reconnects included, so the current topic is
                    // subscribed again every time.
                    subscribe();
                }

                @Override
                public void connectionLost(Throwable cause) {
                    log("connection lost", cause);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
                    main.post(() -> CoreInternal.sharedInstance().iam().updateMessages(payload));
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) { }
            });
        } catch (Exception e) {
            log("init", e);
        }
    }

    void initIAM() {
        // Sets the topic before connecting, so connectComplete subscribes to the right one.
        updateUserId(CoreInternal.sharedInstance().getUserId());
        connect();
    }

    void updateUserId(String userId) {
        move("iam/" + (userId == null ? CoreInternal.sharedInstance().getDeviceID() : userId));
    }

    void updateDeviceId(String deviceId) {
        // When a user id is set it owns the topic, so a device id change matters only when there
        // is no user.
        if (CoreInternal.sharedInstance().getUserId() == null) {
            move("iam/" + deviceId);
        }
    }

    void onActivityResume() {
        if (client != null && !client.isConnected()) {
            connect();
        }
    }

    /** At once, so that the next activity's resume can connect. */
    void onActivityPaused() {
        try {
            if (client != null && client.isConnected()) {
                // Waits up to 1000 ms for work to finish and up to 1000 ms for the disconnect
                // itself.
                client.disconnectForcibly(1000, 1000);
            }
        } catch (Exception e) {
            log("disconnect", e);
        }
    }

    private void connect() {
        try {
            if (client != null) {
                client.connect();
            }
        } catch (Exception e) {
            log("connect", e);
        }
    }

    private void subscribe() {
        try {
            client.subscribe(topic, 1);
        } catch (Exception e) {
            log("subscribe " + topic, e);
        }
    }

    private void move(String newTopic) {
        String oldTopic = topic;
        // The new topic is stored even when not connected, so the next connectComplete subscribes
        // to it.
        topic = newTopic;
        try {
            if (client != null && client.isConnected()) {
                // The old topic is unsubscribed before subscribe reads the new one from the field.
                client.unsubscribe(oldTopic);
                subscribe();
            }
        } catch (Exception e) {
            log("unsubscribe " + oldTopic, e);
        }
    }

    private void log(String what, Throwable e) {
        CoreInternal.sharedInstance().L.e("[MqttController] " + what + " failed: " + e);
    }
}
