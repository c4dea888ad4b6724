/*
 * Checks the MQTT path. Each test starts a local broker, inits the SDK against it and stops the
 * broker afterwards. publishUntilArrived republishes a message until its id reaches the parsed
 * map, which covers the gap before the client has subscribed.
 */
package sdk.main.core;

import static org.junit.Assert.*;
import static sdk.main.core.Host.*;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MqttControllerTest {
    private ModuleIAM iam;

    @Before
    public void start() throws Exception {
        Config config = config();
        config.mqttBrokerUrl = Host.startBroker();
        iam = init(config);
    }

    @After
    public void stop() throws Exception {
        Host.stopBroker();
    }

    private void publishUntilArrived(String topic, String id) throws Exception {
        // The 'none' screen keeps arrivals off the screen, so only the parsed map changes.
        publishUntil(topic, array(msg(id, ",'screen':'none'")), () -> iam.parsedMessages.containsKey(id));
    }

    @Test
    public void messagesArriveFromTheBroker() throws Exception {
        publishUntilArrived("iam/d1", "m1");
        // Malformed JSON and a repeat of m1 are both ignored. The events show each message
        // received once, and storage holds just m1 and m2.
        backend.publish("iam/d1", "not json".getBytes(), 1, false);
        backend.publish("iam/d1", array(msg("m1", "")).getBytes(), 1, false);
        publishUntilArrived("iam/d1", "m2");
        assertEquals("[IN_APP_RECEIVED m1, IN_APP_RECEIVED m2]", events.toString());
        assertEquals("[m1, m2]", iam._int.config_.sharedPref.getIAMessages("d1").keySet().toString());
    }

    @Test
    public void subscriptionFollowsTheIdentity() throws Exception {
        // The topic follows the device id, then moves to the user id once one is set. After that,
        // a message on the old device topic is not picked up.
        CoreInternal.sharedInstance().changeDeviceId("d2");
        publishUntilArrived("iam/d2", "device");
        CoreInternal.sharedInstance().setUserId("u1");
        publishUntilArrived("iam/u1", "user");
        backend.publish("iam/d2", array(msg("late", "")).getBytes(), 1, false);
        publishUntilArrived("iam/u1", "user2");
        assertEquals("[user, user2]", iam.parsedMessages.keySet().toString());
    }

    @Test
    public void pauseDisconnectsAndResumeConnects() throws Exception {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // Waits until the client has connected on resume before pausing.
        publishUntil(null, null, () -> MqttController.INSTANCE.client.isConnected());
        activity.pause();
        assertFalse(MqttController.INSTANCE.client.isConnected());
        activity.resume();
        // After resume the client reconnects and receives messages again.
        publishUntilArrived("iam/d1", "m1");
    }
}
