package sdk.main.core;

import android.app.Application;
import android.content.Context;

import sdk.main.core.inappmessaging.InAppMessagingDisplayCallbacks;

/** What the host app sets before CoreInternal.init. */
public class Config {
    public Context context;
    public Application application;
    /** Device id to use; when null a generated one is kept in SharedPref. */
    public String deviceID;
    /** In temporary device id mode in-app messaging stays off. */
    public boolean temporaryDeviceIdMode;
    public boolean loggingEnabled;
    public boolean enableInAppMessaging;
    /** The screen is the resumed activity's name, else the one given to customNavigatedTo. */
    public boolean inAppMessagingActivityAndFragmentAutoTracking;
    /** Screen names are simple class names instead of full ones. */
    public boolean autoTrackingUseShortName;
    /** Told what the display tells each message's callbacks. */
    public InAppMessagingDisplayCallbacks inAppListner;
    public InAppMessageTheme inAppMessageDefaultTheme = new InAppMessageTheme();
    /** The MQTT broker that publishes the messages, such as tcp://host:1883. */
    public String mqttBrokerUrl;
    /** Set by init. */
    public SharedPref sharedPref;
}
