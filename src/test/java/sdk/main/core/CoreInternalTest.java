package sdk.main.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sdk.main.core.Host.config;
import static sdk.main.core.Host.events;
import static sdk.main.core.Host.init;
import static sdk.main.core.Host.msg;

import android.app.Activity;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;

import sdk.main.core.inappmessaging.model.message.IAMMessage;

@RunWith(RobolectricTestRunner.class)
public class CoreInternalTest {

    @Test
    public void initEnablesInAppMessagingAndForwardsActivityCallbacks() {
        ModuleIAM iam = init(config());
        assertTrue(iam.isEnabled);
        iam.updateMessages("[" + msg("m1", "") + "]");
        assertEquals("[IN_APP_RECEIVED m1]", events.toString()); // no activity yet to show it on
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals("[IN_APP_RECEIVED m1, IN_APP_DELIVERED m1]", events.toString());

        Config temporary = config();
        temporary.temporaryDeviceIdMode = true;
        Config off = config();
        off.enableInAppMessaging = false;
        Config noApplication = config();
        noApplication.application = null;
        for (Config config : new Config[]{temporary, off, noApplication}) {
            assertFalse(init(config).isEnabled);
        }
    }

    @Test
    public void messagesAreKeptPerIdentity() {
        Config config = config();
        ModuleIAM iam = init(config);
        iam.updateMessages("[" + msg("m1", ",'screen':'none'") + "]");
        LinkedHashMap<String, IAMMessage> saved = config.sharedPref.getIAMessages("d1");
        saved.put("old", new Gson().fromJson(msg("old", ",'endDate':'2001-01-01T00:00:00Z'"), IAMMessage.class));
        config.sharedPref.setIAMessages(saved, "d1");

        iam = init(config());
        assertEquals("[m1]", iam.parsedMessages.keySet().toString());
        CoreInternal.sharedInstance().setUserId("u1");
        assertTrue(iam.parsedMessages.isEmpty());
        iam.updateMessages("[" + msg("u1m", ",'screen':'none'") + "]");
        CoreInternal.sharedInstance().setUserId(null);
        assertEquals("[m1]", iam.parsedMessages.keySet().toString());
        CoreInternal.sharedInstance().setUserId("u1");
        assertEquals("[u1m]", iam.parsedMessages.keySet().toString());
    }
}
