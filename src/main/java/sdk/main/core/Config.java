package sdk.main.core;

import android.app.Application;
import android.content.Context;

import sdk.main.core.inappmessaging.InAppMessagingDisplayCallbacks;

/** What the host app sets before CoreInternal.init; the README tells each setting. */
public class Config {
    public Context context;
    public Application application;
    public String deviceID;
    public boolean temporaryDeviceIdMode;
    public boolean loggingEnabled;
    public boolean enableInAppMessaging;
    public boolean inAppMessagingActivityAndFragmentAutoTracking;
    public boolean autoTrackingUseShortName;
    public InAppMessagingDisplayCallbacks inAppListner;
    public InAppMessageTheme inAppMessageDefaultTheme = new InAppMessageTheme();
    /** Such as tcp://host:1883. */
    public String mqttBrokerUrl;
    /** Set by init. */
    public SharedPref sharedPref;
}
