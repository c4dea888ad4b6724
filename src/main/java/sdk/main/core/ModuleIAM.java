/*
 * Keeps a set of in-app messages keyed by id, persists it under the current user id (or the device
 * id when there is none) and hands it to ModuleIAMFlows, which matches messages against screens
 * and raised events. initFinished has to run first: it creates the flows, the display and the
 * MqttController link, then sets isEnabled, and every lifecycle, navigation and event entry point
 * returns early until then. New messages come in through updateMessages, are merged, stored and
 * reprocessed. A chosen IAMMessage is turned into a themed InAppMessage by buildMessage and shown
 * on the last bound activity by displayProperMessage. Display callbacks record system events and
 * shrink or remove the stored entry, then store the map again.
 */
package sdk.main.core;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sdk.main.core.inappmessaging.FontFamily;
import sdk.main.core.inappmessaging.InAppMessagingDisplayCallbacks;
import sdk.main.core.inappmessaging.display.InAppMessagingDisplay;
import sdk.main.core.inappmessaging.model.Action;
import sdk.main.core.inappmessaging.model.CampaignMetadata;
import sdk.main.core.inappmessaging.model.InAppMessage;
import sdk.main.core.inappmessaging.model.Text;
import sdk.main.core.inappmessaging.model.message.IAMMessage;
import sdk.main.core.inappmessaging.model.message.Theme;

/**
 * Raised events reach this module through the InTrackEventListener interface and are passed on to
 * the flows only while isEnabled is true.
 */
public class ModuleIAM extends ModuleBase implements ModuleEvents.InTrackEventListener {

    /**
     * Only set to true at the end of initFinished, and only when the device id is not temporary,
     * in-app messaging is enabled and an application is configured; it is never reset here.
     */
    boolean isEnabled = false;
    /**
     * Created once in the constructor; the nested IAM class declares no members.
     */
    final IAM iamInterface;
    /**
     * Holds the last non-null activity seen in a started, resumed or paused callback;
     * displayProperMessage shows nothing while this is null.
     */
    private Activity currentlyBoundActivity;

    ModuleLog L;
    /**
     * Created in initFinished only when config.application is non-null; the resume and pause
     * callbacks forward to it only when it exists.
     */
    private InAppMessagingDisplay inAppMessagingDisplay;
    /**
     * Created in initFinished before the application check, so it can exist even when the module
     * stays disabled.
     */
    private ModuleIAMFlows flows;
    /**
     * These keys are recorded through recordSystemEvent: received on the first sight of an id in
     * updateMessages, delivered on impression, closed on dismiss, click on a button and view
     * failed on a display error.
     */
    static final String RECEIVED_EVENT_KEY = "IN_APP_RECEIVED";
    static final String DISMISS_EVENT_KEY = "IN_APP_CLOSED";
    static final String IMPRESSION_EVENT_KEY = "IN_APP_DELIVERED";
    static final String CLICK_EVENT_KEY = "IN_APP_CLICK";
    static final String FAILED_EVENT_KEY = "IN_APP_VIEW_FAILED";
    /**
     * Map from message id to message, in insertion order; putting an existing key again keeps its
     * original position. processStoredMessages replaces the whole map, while updateMessages and
     * the display callbacks change it in place.
     */
    LinkedHashMap<String, IAMMessage> parsedMessages = new LinkedHashMap<>();
    /**
     * Used only by the String overload of updateMessages to parse a JSON array into IAMMessage
     * objects.
     */
    private final Gson gson = new Gson();

    /**
     * The config is not used here; all setup is deferred to initFinished.
     */
    ModuleIAM(final CoreInternal cint, Config config) {
        super(cint);
        L = cint.L;
        iamInterface = new IAM();
    }

    @Override
    public void initFinished(Config config) {
        // With a temporary device id the method returns before the flows exist, so the module
        // stays disabled and every forwarding method does nothing.
        if (_int.connectionQueue_.getDeviceId().temporaryIdModeEnabled()) {
            return;
        }

        if (!config.enableInAppMessaging) {
            return;
        }
        L.v("[ModuleIAM] Initialising");
        // The short-name option is only logged at this point.
        if (config.autoTrackingUseShortName) {
            L.d("[ModuleIAM] Enabling automatic view tracking short names");
        }
        flows = new ModuleIAMFlows(this);
        // Without an application the display cannot be created, so isEnabled stays false even
        // though the flows were built just above.
        if( config.application!=null && config.enableInAppMessaging) {
            inAppMessagingDisplay = InAppMessagingDisplay.injectedInit(config.application);
            if(config.inAppListner != null) {
                inAppMessagingDisplay.setListener(config.inAppListner);
            }
            // Loads the stored messages for the current identity and passes them to the flows,
            // which already exist at this point.
            processStoredMessages();
            // MqttController is initialised with the application context before initIAM is called
            // on it.
            MqttController.INSTANCE.init(config.context.getApplicationContext());

            MqttController.INSTANCE.initIAM();
            isEnabled = true;
            // isEnabled must already be true here, otherwise the customNavigatedTo call below
            // would return early and the starting page would never reach the flows.
            if(!config.inAppMessagingActivityAndFragmentAutoTracking) {
                L.d("[ModuleIAMFlows] screenTracking is off, so we add a starting page");
                customNavigatedTo("[INT]_START_PAGE",null);
            }
        }
    }

    /**
     * Only forwards the new id to MqttController; unlike updateUserId, it does not reload stored
     * messages for the new identity.
     */
    @Override
    void deviceIdChanged() {
        MqttController.INSTANCE.updateDeviceId(_int.getDeviceID());

    }

    /**
     * Only remembers the activity; the flows are told about the start separately through
     * callbackOnActivityStarted.
     */
    @Override
    void onActivityStarted(Activity currentlyBoundActivity) {
        if (!isEnabled) {
            return;
        }

        if (currentlyBoundActivity != null) {
            this.currentlyBoundActivity = currentlyBoundActivity;
        }
    }

    @Override
    public void callbackOnActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (!isEnabled) {
            return;
        }

        flows.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void callbackOnActivityStarted(Activity activity) {
        if (!isEnabled) {
            return;
        }

        flows.onActivityStarted(activity);
    }


    /**
     * A null activity skips the flows and keeps the previous bound activity, but the display and
     * MqttController are still notified.
     */
    @Override
    public void callbackOnActivityResumed(Activity currentlyBoundActivity) {
        if (!isEnabled) {
            return;
        }

        if (currentlyBoundActivity != null) {
            this.currentlyBoundActivity = currentlyBoundActivity;
            flows.onActivityResumed(currentlyBoundActivity);
        }
        if(inAppMessagingDisplay!=null) {
            inAppMessagingDisplay.onActivityResumed(currentlyBoundActivity);
        }
        MqttController.INSTANCE.onActivityResume();

    }

    /**
     * The paused activity is stored as the current one rather than cleared, then the flows, the
     * display and MqttController are notified in that order.
     */
    @Override
    public void callbackOnActivityPaused(Activity currentlyBoundActivity) {
        if (!isEnabled) {
            return;
        }
        if (currentlyBoundActivity != null) {
            this.currentlyBoundActivity = currentlyBoundActivity;
            flows.onActivityPaused(currentlyBoundActivity);
        }
        if(inAppMessagingDisplay!=null) {
            inAppMessagingDisplay.onActivityPaused(currentlyBoundActivity);
        }
        MqttController.INSTANCE.onActivityPaused();
    }

    @Override
    public void callbackOnActivityStopped(Activity activity) {
        if (!isEnabled) {
            return;
        }

        flows.onActivityStopped(activity);

    }

    @Override
    public void callbackOnActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (!isEnabled) {
            return;
        }

        flows.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void callbackOnActivityDestroyed(Activity activity) {
        if (!isEnabled) {
            return;
        }

        flows.onActivityDestroyed(activity);
    }

    /**
     * Synchronized like updateMessages. The reload takes its storage key from _int.getUserId()
     * rather than from newUserId, so it uses whatever identity the core reports at call time, and
     * it replaces parsedMessages with what that key holds.
     */
    synchronized void updateUserId(String newUserId) {
        MqttController.INSTANCE.updateUserId(newUserId);
        processStoredMessages();
    }
    /**
     * Writes the whole map under the user id, or under the device id when the user id is null; for
     * example, with no user id and device id d1 the map is saved under d1.
     */
    protected void storeMessages() {
        final String key = _int.getUserId() == null ? _int.getDeviceID() : _int.getUserId();
        this._int.config_.sharedPref.setIAMessages(parsedMessages, key);
    }
    /**
     * Rebuilds parsedMessages from storage for the current identity and passes it to flows. Only
     * messages with no end date or one strictly after now are kept; one ending exactly now counts
     * as expired. Any exception is logged and swallowed.
     */
    private void processStoredMessages() {
       try {
           // Uses the same key rule as storeMessages, so messages load from the slot they were
           // saved to.
           final String key = _int.getUserId() == null ? _int.getDeviceID() : _int.getUserId();
           LinkedHashMap<String, IAMMessage> storedMessages = this._int.config_.sharedPref.getIAMessages(key);
           // The map is replaced before anything is read, so messages of a previous identity
           // disappear even when storage returns nothing for this key.
           parsedMessages = new LinkedHashMap<>();
           if (storedMessages != null) {
               L.d("[ModuleIAM] we have totally" + storedMessages.size() + "messages");
               long utcNowTimestamp = CoreProxy.getCurrentTimeMs();
               for (Map.Entry<String, IAMMessage> messageStored : storedMessages.entrySet()) {
                   String messageId = messageStored.getKey();
                   IAMMessage message = messageStored.getValue();
                   if (message.getEndDate() == null || message.getEndDate().getTime() > utcNowTimestamp) {
                       parsedMessages.put(messageId, message);
                   }
               }
           }
           L.d("[ModuleIAM] we have " + parsedMessages.size() + " stored message");
           // Called even when no messages were kept, so the flows always see the reloaded,
           // possibly empty, set.
           processMessages();
       } catch (Exception e) {
           L.d("[ModuleIAM] processStoredMessages faced with error : "+ e.getMessage());
       }
    }
    private void processMessages() {
        flows.processMessages();
    }

    /**
     * A null message is ignored, and so is any message while no activity is bound, in which case
     * no event is recorded. Each callback finds the stored entry through the campaign metadata
     * message id, which buildMessage fills from the IAMMessage id.
     */
    void displayProperMessage(InAppMessage message) {
        if(message!=null) {
            try{
            if(currentlyBoundActivity != null) {
                inAppMessagingDisplay.displayMessage(currentlyBoundActivity,message,new InAppMessagingDisplayCallbacks() {
                    @Override
                    public void displayErrorEncountered(InAppMessagingErrorReason reason) {
                        // A failed display is recorded with its reason, then the entry gets show
                        // count zero, is removed and the map is stored again, so it is not offered
                        // again from this map.
                        Map<String, Object> segmentation = new HashMap<>();
                        String id = message.getCampaignMetadata().getMessageId();
                        segmentation.put("id", id);
                        segmentation.put("reason", reason);
                        _int.events().recordSystemEvent(FAILED_EVENT_KEY, segmentation);
                        IAMMessage localMessage = parsedMessages.get(id);
                        if(localMessage != null) {
                            try {
                                localMessage.setShowCount(0);
                                parsedMessages.remove(id);
                                storeMessages();
                            } catch (Exception e) {
                                L.e("[ModuleIAM] displayErrorEncountered couldn't remove from parsedMessage" + e.getMessage());
                            }
                        } else {
                            L.w("[ModuleIAM] displayErrorEncountered with id" + id + " but not found in parsedMessage (" + parsedMessages.size() + " message)");
                        }
                    }

                    @Override
                    public void impressionDetected() {
                        // Each impression lowers the show count by one. For example, 2 becomes 1
                        // and the entry is kept and stored, while 1 becomes 0 and the entry is
                        // removed before storing.
                        Map<String, Object> segmentation = new HashMap<>();
                        String id = message.getCampaignMetadata().getMessageId();
                        segmentation.put("id", id);
                        _int.events().recordSystemEvent(IMPRESSION_EVENT_KEY, segmentation);
                        IAMMessage localMessage = parsedMessages.get(id);
                        if(localMessage != null) {
                            try {
                                localMessage.decreaseShowCount();
                                int showCount = localMessage.getShowCount();
                                L.i("[ModuleIAM] impressionDetected on message with message data:" + localMessage.toString());
                                if(showCount <= 0 ) {
                                    parsedMessages.remove(id);
                                } else {
                                    parsedMessages.put(id,localMessage);
                                }
                                storeMessages();
                            } catch (Exception e) {
                                L.e("[ModuleIAM] impressionDetected couldn't remove from parsedMessage" + e.getMessage());
                            }
                        } else {
                            L.w("[ModuleIAM] impressionDetected with id" + id + " but not found in parsedMessage (" + parsedMessages.size() + " message)");
                        }
                    }

                    @Override
                    public void messageClicked(Action action) {
                        // A click removes the message whatever show count is left; for example, a
                        // message with three views remaining is still removed after one click.
                        String id = message.getCampaignMetadata().getMessageId();
                        Map<String, Object> segmentation = new HashMap<>();
                        segmentation.put("id", id);
                        segmentation.put("actionUrl", action.getActionUrl());
                        _int.events().recordSystemEvent(CLICK_EVENT_KEY, segmentation);

                        IAMMessage localMessage = parsedMessages.get(id);
                        if(localMessage != null) {
                            try {
                                localMessage.setShowCount(0);
                                L.i("[ModuleIAM] try to remove message on messageClicked event with message data:" + localMessage.toString() + "from parsedMessages");
                                parsedMessages.remove(id);
                                storeMessages();
                            } catch (Exception e) {
                                L.e("[ModuleIAM] messageClicked couldn't remove from parsedMessage" + e.getMessage());
                            }
                        } else {
                            L.w("[ModuleIAM] messageClicked with id" + id + " but not found in parsedMessage (" + parsedMessages.size() + " message)");
                        }
                    }

                    @Override
                    public void messageDismissed(InAppMessagingDismissType dismissType) {
                        // A dismissal is handled like a click: an event with the dismiss type is
                        // recorded, then the entry is removed and the map stored.
                        String id = message.getCampaignMetadata().getMessageId();
                        Map<String, Object> segmentation = new HashMap<>();
                        segmentation.put("id", id);
                        segmentation.put("dismissType", dismissType);
                        _int.events().recordSystemEvent(DISMISS_EVENT_KEY, segmentation);
                        IAMMessage localMessage = parsedMessages.get(id);
                        if(localMessage != null) {
                            try {
                                localMessage.setShowCount(0);
                                L.i("[ModuleIAM] try to remove message on messageDismissed event with message data:" + localMessage.toString() + "from parsedMessages");
                                parsedMessages.remove(id);
                                storeMessages();
                            } catch (Exception e) {
                                L.e("[ModuleIAM] messageDismissed couldn't remove from parsedMessage" + e.getMessage());
                            }
                        } else {
                            L.w("[ModuleIAM] messageDismissed with id" + id + " but not found in parsedMessage (" + parsedMessages.size() + " message)");
                        }
                    }
                });
            }
            } catch (Exception e) {
                L.e("[ModuleIAM] displaying message(" + message.toString() + ")  got error" + e.getMessage());
            }
        }
    }

    /**
     * method to update InApp Messages to sdk .
     * @param stringMsgs InApp Messages in JSON format used a normal string.
     *
     */
    synchronized void updateMessages(String stringMsgs) {
        if (!_int.isInitialized()) {
            L.e("[Intrack].init must be called before updateMessages");
            return;
        }

        if (stringMsgs == null || stringMsgs.isEmpty())  {
            L.e("[ModuleIAM] Trying to update messages with empty or null value, ignoring request");
            return;
        }

        try {
            ArrayList<IAMMessage> messages = gson.fromJson(stringMsgs, new TypeToken<ArrayList<IAMMessage>>(){}.getType());
            updateMessages(messages);
        } catch (Exception e) {
            L.e("[ModuleIAM] updating inApp Messages failed "+e.getMessage());
        }
    }

    /**
     * Passes a manual screen name, and optional dynamic variables, to the flows once the module is
     * enabled.
     */
    public void customNavigatedTo(String screenName, Map<String,Object> dynamicVars) {
        if (!isEnabled) {
            return;
        }
        flows.customNavigatedTo(screenName, dynamicVars);
    }
    public void customNavigatedTo(String screenName) {
        if (!isEnabled) {
            return;
        }
        flows.customNavigatedTo(screenName);
    }
    /**
     * Attaches data to a screen given by name; ignored while the module is disabled.
     */
    public void updateScreenData(String screenName, Map<String, Object> data) {
        if (!isEnabled) {
            return;
        }
        flows.updateScreenData(screenName, data);
    }

    /**
     * method to update InApp Messages to sdk .
     * @param messages InApp Messages used a normal list.
     *
     */
    synchronized void updateMessages(List<IAMMessage> messages) {
        if (!_int.isInitialized()) {
            L.e("Intrack].init must be called before updateMessages");
            return;
        }

        if (messages == null || messages.isEmpty())  {
            L.e("[ModuleIAM] Trying to update messages with empty or null value, ignoring request");
            return;
        }

        try {
            if(L.logEnabled()){
                L.d("[ModuleIAM] receive ["+messages.size()+"] new messages");
            }
            long utcNowTimestamp = CoreProxy.getCurrentTimeMs();
            for (IAMMessage message : messages) {
                if (message == null) continue;
                String key = message.getId();
                if (key == null) {
                    key = String.valueOf(new Date().getTime());
                    message.setId(key);
                }
                // The end date must be strictly before now to drop the message. For example, with
                // now at 5000, an end of 4999 removes the id and an end of 5000 is kept here,
                // although processStoredMessages drops it on the next load.
                if (message.getEndDate() != null &&
                        message.getEndDate().getTime() < utcNowTimestamp) {
                    parsedMessages.remove(key);
                    continue;
                }
                // The received event is recorded only for ids not yet in the map; a resent id
                // replaces the stored object, so its show count comes from the new payload.
                if (!parsedMessages.containsKey(key)) {
                    Map<String, Object> segmentation = new HashMap<>();
                    segmentation.put("id", key);
                    _int.events().recordSystemEvent(RECEIVED_EVENT_KEY, segmentation);
                }
                parsedMessages.put(key, message);
            }
            L.d("[ModuleIAM] we have totally " + parsedMessages.size() + " message");
            // The map is stored before the flows process it, so what the flows act on is already
            // saved.
            storeMessages();
            processMessages();
        } catch (Exception e) {
            L.e("[ModuleIAM] updating inApp Messages failed "+e.getMessage());
        }
    }

    /**
     * Returns the live map, not a copy, so changes made by a caller change this module's state.
     */
    @NonNull public Map<String, IAMMessage> getParsedMessages() {
        return parsedMessages;
    }

    /**
     * Attaches segmentation to the screen of the given activity; ignored while disabled.
     */
    public void updateScreenData(Activity activity, Map<String, Object> segmentation) {
        if (!isEnabled) {
            return;
        }
        flows.updateScreenData(activity, segmentation);
    }
    /**
     * Same as the activity overload, but for a fragment screen.
     */
    public void updateScreenData(Fragment fragment, Map<String, Object> segmentation) {
        if (!isEnabled) {
            return;
        }
        flows.updateScreenData(fragment, segmentation);
    }

    /**
     * Passes all arguments on unchanged, and only while enabled.
     */
    @Override
    public void onEventRaised(@NonNull String eventKey,@Nullable Map<String, Object> event,
                              @Nullable UserDetails userDetails,@NonNull UtilsTime.Instant instant,
                              boolean customEvent, boolean check) {
        if (!isEnabled) {
            return;
        }
       this.flows.onEventRaised(eventKey, event, userDetails, instant, customEvent, check);
    }

    /**
     * Starts every color and font from the default theme in the config, then lets the message
     * theme override them. For example, with default title color A, theme title color B and title
     * style color C, the result is C, because the nested style is applied after the top-level
     * theme color.
     */
    InAppMessage buildMessage(IAMMessage iAMMessage) {
        InAppMessageTheme defaultTheme = this._int.config_.inAppMessageDefaultTheme;
        String titleColor = defaultTheme.titleColor;
        String messageColor = defaultTheme.descriptionColor;
        String buttonTextColor = defaultTheme.actionLabelColor;
        String buttonBackgroundColor = defaultTheme.actionBgColor;
        // The secondary button and the coupon start from the same action colors as the primary
        // button until the theme says otherwise.
        String secondaryButtonTextColor = defaultTheme.actionLabelColor;
        String secondaryButtonColor = defaultTheme.actionBgColor;
        String couponTextColor = defaultTheme.actionLabelColor;
        String couponBackgroundColor = defaultTheme.actionBgColor;
        String backgroundColor = defaultTheme.bgColor;
        FontFamily themeFontFam = defaultTheme.font;
        FontFamily titleFontFam = defaultTheme.font;
        FontFamily messageFontFam = defaultTheme.font;
        FontFamily buttonFontFam = defaultTheme.font;
        String templ = iAMMessage.getLayout();
        Theme customTheme = iAMMessage.getTheme();
        // A null layout becomes UNSPECIFIED, which matches no case in the switch and so builds a
        // card; switching on a null string would throw.
        if(templ==null) {
            templ = "UNSPECIFIED";
        }
        if(customTheme !=null) {
            // These top-level colors are taken only when non-null and non-empty, while the nested
            // style colors further down are checked only for null.
            if(customTheme.getTitleColor() !=null && !customTheme.getTitleColor().isEmpty()) {
                titleColor = customTheme.getTitleColor();
            }
            if(customTheme.getDescriptionColor() !=null && !customTheme.getDescriptionColor().isEmpty()) {
                messageColor = customTheme.getDescriptionColor();
            }
            if(customTheme.getActionLabelColor()!=null && !customTheme.getActionLabelColor().isEmpty()) {
                buttonTextColor = customTheme.getActionLabelColor();
            }
            if(customTheme.getBgColor() !=null && !customTheme.getBgColor().isEmpty()) {
                backgroundColor = customTheme.getBgColor();
            }
            if(customTheme.getCtaBackgroundCoupon() !=null && !customTheme.getCtaBackgroundCoupon().isEmpty()) {
                couponBackgroundColor = customTheme.getCtaBackgroundCoupon();
            }
            if(customTheme.getCtaFontColorCoupon()!=null && !customTheme.getCtaFontColorCoupon().isEmpty()) {
                couponTextColor = customTheme.getCtaFontColorCoupon();
            }
            // reassign font
            if(customTheme.getFontFamily()!=null) {
                themeFontFam = customTheme.getFontFamily();
            }
            // A present title, message or coupon style replaces the font with its own family, even
            // when that family is null.
            if(customTheme.getTitle()!=null) {
                titleFontFam = customTheme.getTitle().getFontFamily();
            }
            if(customTheme.getMessage() !=null) {
                messageFontFam = customTheme.getMessage().getFontFamily();
            }
            if(customTheme.getCoupon()!=null) {
                buttonFontFam = customTheme.getCoupon().getFontFamily();
            }
            // override the color by custom color if exist title
            if(customTheme.getTitle() !=null) {
                if(customTheme.getTitle().getColor() !=null) {
                    titleColor = customTheme.getTitle().getColor();
                }
            }
            // message
            if(customTheme.getMessage()!=null) {
                if(customTheme.getMessage().getColor() !=null) {
                    messageColor = customTheme.getMessage().getColor();
                }
            }
            // coupon
            if(customTheme.getCoupon()!=null) {
                if(customTheme.getCoupon().getColor()!=null) {
                    couponTextColor = customTheme.getCoupon().getColor();
                }
            }
            // check actions (primary first)
            if(customTheme.getActions()!=null && !customTheme.getActions().isEmpty()) {
                if(customTheme.getActions().get(0).getFontStyle()!=null && customTheme.getActions().get(0).getFontStyle().getColor()!=null) {
                    buttonTextColor = customTheme.getActions().get(0).getFontStyle().getColor();
                }
                if(customTheme.getActions().size()>1) {
                    if(customTheme.getActions().get(1).getFontStyle()!=null && customTheme.getActions().get(1).getFontStyle().getColor() != null) {
                        secondaryButtonTextColor = customTheme.getActions().get(1).getFontStyle().getColor();
                    }
                } else {
                    // a single action shares its text color with the secondary button
                    secondaryButtonTextColor = buttonTextColor;
                }
            }
            // With a single action the secondary background stays the theme default; with two
            // actions and no color on the second, the secondary copies the primary background.
            if(customTheme.getActions()!=null && !customTheme.getActions().isEmpty()) {
                // override the color by custom color if exist in actions
                if (customTheme.getActions().get(0).getBgColor() != null) {
                    buttonBackgroundColor = customTheme.getActions().get(0).getBgColor();
                }
                if(customTheme.getActions().size()>1) {
                    // secondary
                    if (customTheme.getActions().get(1).getBgColor() != null) {
                        secondaryButtonColor = customTheme.getActions().get(1).getBgColor();
                    } else {
                        secondaryButtonColor = buttonBackgroundColor;
                    }
                }
            }
        }
        InAppMessage inAppMessage;
        // Title and body are built with the resolved color and font for each.
        Text title = Text.builder().setText(iAMMessage.getTitle()).setHexColor(titleColor).setFont(titleFontFam).build();
        Text message = Text.builder().setText(iAMMessage.getBody()).setHexColor(messageColor).setFont(messageFontFam).build();
        // The message id stored here is what the display callbacks use to find the entry in
        // parsedMessages.
        CampaignMetadata campaignMetadata = new CampaignMetadata(iAMMessage.getId(), iAMMessage.getCommunicationId(), false);
        // Layout names are matched exactly and are case-sensitive, so any other value, such as a
        // lowercase modal, builds a card. Banners take no button colors, image-only uses just the
        // message and its metadata, modal uses the primary button colors, coupon uses the coupon
        // colors and button font, and the card uses both buttons.
        switch (templ)  {
            case "BANNER" :
                inAppMessage = IAMMessageBuilderFactory.buildBanner(
                        title,
                        message,
                        themeFontFam,
                        backgroundColor,
                        iAMMessage,
                        campaignMetadata,
                        customTheme);
                break;
            case "BANNER_RTL" :
                inAppMessage = IAMMessageBuilderFactory.buildBannerRTL(
                    title,
                    message,
                    themeFontFam,
                    backgroundColor,
                    iAMMessage,
                    campaignMetadata,
                    customTheme);
                break;
            case "IMAGE_ONLY" :
                inAppMessage = IAMMessageBuilderFactory.buildImageOnly(iAMMessage,campaignMetadata);
                break;
            case "MODAL" :
                inAppMessage = IAMMessageBuilderFactory.buildModal(
                    title,
                    message,
                    themeFontFam,
                    backgroundColor,
                    iAMMessage,
                    buttonTextColor,
                    buttonBackgroundColor,
                    campaignMetadata,
                    customTheme);
                break;
            case "COUPON" :
                inAppMessage = IAMMessageBuilderFactory.buildCoupon(
                        title,
                        message,
                        themeFontFam,
                        buttonFontFam,
                        backgroundColor,
                        iAMMessage,
                        couponTextColor,
                        couponBackgroundColor,
                        campaignMetadata,
                        customTheme);
                break;
            default:
                inAppMessage = IAMMessageBuilderFactory.buildCard(
                    title,
                    message,
                    themeFontFam,
                    backgroundColor,
                    iAMMessage,
                    buttonTextColor,
                    buttonBackgroundColor,
                    secondaryButtonTextColor,
                    secondaryButtonColor,
                    campaignMetadata,
                    customTheme);
                break;
        }
        return inAppMessage;
    }

    /**
     * *************************************
     * INTERFACES
     * *************************************
     **/
    public static class IAM {

    }
}
