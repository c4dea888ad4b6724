/*
 * Exercises the in-app messaging module without a broker. Messages go in through deliver,
 * activities are driven by Robolectric, and results are read from the recorded events, the parsed
 * message map, stored preferences and the views on screen. start puts a click callback that fills
 * clicked into the config before init; the tests that call init directly get no click callback.
 * The tests cover enabling, storage per identity, layout and theme building, showing, clicking,
 * closing, image loading, pause and resume, and targeting by screen, conditions and events.
 */
package sdk.main.core;

import static org.junit.Assert.*;
import static sdk.main.core.Host.*;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import sdk.main.core.inappmessaging.InAppMessagingDisplayCallbacks;
import sdk.main.core.inappmessaging.model.Action;
import sdk.main.core.inappmessaging.model.InAppMessage;
import sdk.main.core.inappmessaging.model.Text;

@RunWith(RobolectricTestRunner.class)
public class ModuleIAMTest {
    /**
     * Two actions. The first becomes the primary action, and the second becomes the secondary one,
     * which only CARD layouts keep.
     */
    private static final String ACTIONS = ",'actions':[{'label':'Open','url':'app://open'},{'label':'Later','url':'app://later'}]";
    private final List<String> clicked = new ArrayList<>();
    private ModuleIAM iam;

    public static class Home extends Activity { }

    public static class Away extends Activity { }

    /** Inits with a listener of clicks and resumes an activity on the starting page. */
    private ActivityController<Activity> start() {
        Config config = config();
        // Set before init so that the module receives the callback along with the rest of the
        // config.
        config.inAppListner = new InAppMessagingDisplayCallbacks() {
            @Override public void displayErrorEncountered(InAppMessagingErrorReason reason) { }
            @Override public void impressionDetected() { }
            @Override public void messageClicked(Action action) { clicked.add(action.getActionUrl()); }
            @Override public void messageDismissed(InAppMessagingDismissType dismissType) { }
        };
        iam = init(config);
        return Robolectric.buildActivity(Activity.class).setup();
    }

    @Test
    public void initEnablesInAppMessagingAndForwardsActivityCallbacks() {
        iam = init(config());
        deliver(msg("m1", ""));
        assertEquals("[IN_APP_RECEIVED m1]", events.toString()); // no activity to show it on yet
        // Setting up an activity gives the waiting message somewhere to show, which records
        // DELIVERED.
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals("[IN_APP_RECEIVED m1, IN_APP_DELIVERED m1]", events.toString());

        Config temporary = config();
        temporary.temporaryDeviceIdMode = true;
        Config off = config();
        off.enableInAppMessaging = false;
        Config noApplication = config();
        noApplication.application = null;
        // Each of these leaves the module disabled: temporary device id mode, messaging switched
        // off, or no application.
        for (Config config : new Config[]{temporary, off, noApplication}) {
            assertFalse(init(config).isEnabled);
        }
    }

    @Test
    public void messagesAreKeptPerIdentity() throws Exception {
        init(config());
        // m1 has no end date, while old expires one second from now. The sleep lets old lapse, so
        // the next init, which reloads for d1, keeps only m1.
        deliver(msg("m1", ",'screen':'none','endDate':null"), msg("old", ",'screen':'none','endDate':'" + Instant.now().plusSeconds(1) + "'"));
        Thread.sleep(1100);
        iam = init(config());
        assertEquals("[m1]", iam.parsedMessages.keySet().toString());
        // Setting a user swaps in that user's messages, which start empty. Clearing the user
        // brings back the device's set, and u1's message stays stored apart under u1.
        CoreInternal.sharedInstance().setUserId("u1");
        assertTrue(iam.parsedMessages.isEmpty());
        deliver(msg("u1m", ",'screen':'none'"));
        CoreInternal.sharedInstance().setUserId(null);
        assertEquals("[m1]", iam.parsedMessages.keySet().toString());
        CoreInternal.sharedInstance().setUserId("u1");
        assertEquals("[u1m]", iam.parsedMessages.keySet().toString());
    }

    private InAppMessage build(String fields) {
        // Every call redelivers under the id m, replacing the previous one, and the 'none' screen
        // keeps the message from matching an ordinary screen.
        deliver(msg("m", ",'screen':'none'" + fields));
        return iam.buildMessage(iam.parsedMessages.get("m"));
    }

    @Test
    public void buildMessageChoosesTheLayout() {
        iam = init(config());
        for (String layout : new String[]{"BANNER", "BANNER_RTL", "MODAL", "COUPON", "IMAGE_ONLY", "CARD", "POSTER", null}) {
            InAppMessage message = build((layout == null ? "" : ",'layout':'" + layout + "'") + ",'body':'Hi','imageUrl':'a.png','couponCode':'SAVE'" + ACTIONS);
            // POSTER and a missing layout both come out as CARD. Every other name maps to the type
            // of the same name.
            String type = layout == null || layout.equals("POSTER") ? "CARD" : layout;
            assertEquals(type, message.getType().name());
            assertEquals("a.png app://open", message.getImageUrl() + " " + message.getAction().getActionUrl());
            // A COUPON's action is labelled with the coupon code. The other layouts use the first
            // action's label.
            assertEquals(type.equals("COUPON") ? "SAVE" : "Open", message.getAction().getLabel().getText());
            // Only CARD gets a secondary action, and only IMAGE_ONLY drops the body.
            assertEquals(type.equals("CARD"), message.getSecondaryAction() != null);
            assertEquals(type.equals("IMAGE_ONLY") ? null : "Hi", message.getBody() == null ? null : message.getBody().getText());
        }
    }

    private static String describe(Text text, String bgHexColor) {
        return text.getHexColor() + " " + bgHexColor + " " + text.getFont();
    }

    private static String describe(Action action) {
        return describe(action.getLabel(), action.getBgHexColor());
    }

    @Test
    public void buildMessageLayersDefaultThemeThemeColoursAndStyles() {
        iam = init(config());
        // Sets the title colour three ways, leaves the description empty, and gives a single
        // action style. The list's closing bracket is left off so that each use can add a second
        // style.
        String theme = ",'theme':{'titleColor':'#111111','descriptionColor':'','bgColor':'#222222','fontFamily':'SERIF',"
                + "'ctaFontColorCoupon':'#333333','title':{'color':'#FF0000'},"
                + "'actions':[{'bgColor':'#00AA00','fontStyle':{'color':'#FFFFFF','fontFamily':'MONOSPACE'}}";
        InAppMessage card = build(ACTIONS + theme + "]}");
        assertEquals("#FF0000 #222222 null", describe(card.getTitle(), card.getBgHexColor())); // the style wins, font too
        assertEquals("#424242 #222222 SANS_SERIF", describe(card.getBody(), card.getBgHexColor())); // empty: the default
        assertEquals("#FFFFFF #00AA00 MONOSPACE", describe(card.getAction()));
        assertEquals("#FFFFFF #1565C0 SERIF", describe(card.getSecondaryAction())); // one action style
        card = build(ACTIONS + theme + ",{'fontStyle':{'color':'#000000'}}]}");
        assertEquals("#000000 #00AA00 SERIF", describe(card.getSecondaryAction())); // two action styles
        // The coupon label takes ctaFontColorCoupon, #333333. The background and font come out as
        // #1565C0 and SANS_SERIF, not the first action style's #00AA00 or the theme's SERIF.
        assertEquals("#333333 #1565C0 SANS_SERIF", describe(build(",'layout':'COUPON','couponCode':'C'" + theme + ",{}]}").getAction()));
    }

    @Test
    public void impressionThenClick() {
        Activity activity = start().get();
        // showCount 2, so one display leaves a stored count of 1, as the check below shows.
        deliver(msg("m1", ",'showCount':2,'layout':'MODAL','title':'Hi','body':'Welcome'" + ACTIONS
                + ",'theme':{'title':{'color':'#FF0000','fontFamily':'SERIF'}}"));
        LinearLayout panel = shown(activity);
        TextView title = (TextView) panel.getChildAt(0);
        assertEquals("Hi Welcome Open Close ", texts(panel));
        assertEquals(Color.RED, title.getCurrentTextColor());
        assertSame(Typeface.SERIF, title.getTypeface());
        assertEquals("[IN_APP_RECEIVED m1, IN_APP_DELIVERED m1]", events.toString());
        assertEquals(1, iam._int.config_.sharedPref.getIAMessages("d1").get("m1").getShowCount());

        panel.getChildAt(2).performClick();
        assertNull(shown(activity));
        assertEquals("[IN_APP_RECEIVED m1, IN_APP_DELIVERED m1, IN_APP_CLICK m1]", events.toString());
        assertEquals("[app://open]", clicked.toString());
        assertTrue(iam._int.config_.sharedPref.getIAMessages("d1").isEmpty());
    }

    @Test
    public void closeDismissesAndOneMessageShowsAtATime() {
        Activity activity = start().get();
        // m1 stays on screen when m2 arrives, and m2 waits instead of replacing it.
        deliver(msg("m1", ",'showCount':2,'title':'First'"));
        deliver(msg("m2", ",'title':'Second'"));
        assertEquals("First  Close ", texts(shown(activity)));
        // With no body, child 2 is Close.
        shown(activity).getChildAt(2).performClick();
        assertNull(shown(activity));
        assertTrue(events.contains("IN_APP_CLOSED m1"));
        // Closing m1 removes it even though a showing was left, and m2 still waits.
        assertEquals("[m2]", iam.parsedMessages.keySet().toString());
    }

    @Test
    public void imageLoadsOffTheMainThreadOrFails() throws Exception {
        File png = File.createTempFile("image", ".png");
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        Activity activity = start().get();
        // The file does not exist, so the load fails. Loading runs off the main thread, so the
        // test polls rather than checking at once.
        deliver(msg("bad", ",'layout':'IMAGE_ONLY','imageUrl':'file:/missing.png'"));
        publishUntil(null, null, () -> events.contains("IN_APP_VIEW_FAILED bad"));
        // A message that failed to display is dropped.
        assertTrue(iam.parsedMessages.isEmpty());
        deliver(msg("image", ",'layout':'IMAGE_ONLY','imageUrl':'" + png.toURI() + "'" + ACTIONS));
        publishUntil(null, null, () -> shown(activity) != null);
        // In IMAGE_ONLY the image is child 0, and clicking it fires the primary action.
        shown(activity).getChildAt(0).performClick();
        assertEquals("[app://open]", clicked.toString());
    }

    @Test
    public void pauseTakesTheMessageOffUntilTheNextResume() {
        ActivityController<Activity> activity = start();
        deliver(msg("m1", ",'showCount':2"));
        // Pausing takes the panel down, yet the showing still counts, bringing the count from 2 to
        // 1.
        activity.pause();
        assertNull(shown(activity.get()));
        assertEquals(1, iam.parsedMessages.get("m1").getShowCount());
        activity.resume();
        // On resume m1 shows again with its last showing, so it leaves the map.
        assertFalse(shown(activity.get()) == null || iam.parsedMessages.containsKey("m1"));
    }

    @Test
    public void messageShowsOnItsScreen() {
        Config config = config();
        // With short names, Home matches by its simple class name. Away's screen holds the full
        // name, so it matches only once short names are switched off.
        config.inAppMessagingActivityAndFragmentAutoTracking = true;
        config.autoTrackingUseShortName = true;
        init(config);
        deliver(msg("home", ",'screen':'Home'"), msg("away", ",'screen':'" + Away.class.getName() + "'"));
        // Under short names Away does not match its message, so nothing shows.
        Robolectric.buildActivity(Away.class).setup();
        assertEquals(2, events.size()); // received only
        // Home shows its message, and the pause takes it down so that the next activity can show
        // one.
        Robolectric.buildActivity(Home.class).setup().pause();
        // The module reads this same config object later, so the change applies to the next
        // activity.
        config.autoTrackingUseShortName = false;
        Robolectric.buildActivity(Away.class).setup();
        assertEquals("[IN_APP_DELIVERED home, IN_APP_DELIVERED away]", events.subList(2, 4).toString());
    }

    @Test
    public void customNavigationAndScreenDataMeetTheConditions() {
        iam = init(config());
        Robolectric.buildActivity(Activity.class).setup();
        // Condition values are kept as strings, so the number 2 for items still matches the screen
        // value 2.
        deliver(msg("free", ",'screen':'cart','conditions':{'plan':'free','items':2}"));
        // The plan is paid, so the plan condition fails.
        iam.customNavigatedTo("cart", Collections.singletonMap("plan", "paid"));
        // plan now matches, but items is still unmet.
        iam.updateScreenData("cart", Collections.singletonMap("plan", "free"));
        assertEquals(1, events.size()); // received only
        // Screen data adds to what was set before, so plan free plus items 2 meet both conditions.
        iam.updateScreenData("cart", Collections.singletonMap("items", 2));
        assertEquals("IN_APP_DELIVERED free", events.get(1));
    }

    @Test
    public void eventMessageShowsOnTheHostsEventOnly() {
        init(config());
        Robolectric.buildActivity(Activity.class).setup();
        // system waits for IN_APP_RECEIVED, one of the SDK's own events, yet the three receipts do
        // not show it.
        deliver(msg("system", ",'event':'IN_APP_RECEIVED'"), msg("buy", ",'event':'buy'"), msg("buy2", ",'event':'buy'"));
        assertEquals(3, events.size()); // received only
        // Two messages wait for buy, and only one shows.
        CoreInternal.sharedInstance().events().recordEvent("buy", null);
        assertEquals("IN_APP_DELIVERED buy", events.get(3)); // the first match
    }
}
