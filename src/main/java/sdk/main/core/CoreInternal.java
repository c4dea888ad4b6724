/*
 * Holds the SDK's process-wide state in one instance that is created when the class loads. init
 * works out a device id, builds the events and in-app messaging modules, and makes the messaging
 * module an event listener. It then forwards each activity lifecycle callback from the host
 * Application to every module, in list order. setUserId and changeDeviceId later push identity
 * changes to the modules. These two, like init, are synchronized on the instance. Most methods
 * read fields that init sets, so init must run first.
 */
package sdk.main.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** The SDK's start: init builds the modules and hands them every activity callback. */
public class CoreInternal {
    /**
     * Created when the class loads, so sharedInstance never returns null and needs no locking.
     */
    private static final CoreInternal instance = new CoreInternal();

    final ModuleLog L = new ModuleLog();
    final ConnectionQueue connectionQueue_ = new ConnectionQueue();
    /**
     * Null until init runs; isInitialized uses that as its test.
     */
    Config config_;
    private String userId;
    private ModuleEvents moduleEvents;
    private ModuleIAM moduleIAM;
    private List<ModuleBase> modules;

    public static CoreInternal sharedInstance() {
        return instance;
    }

    public synchronized void init(Config config) {
        config_ = config;
        L.enabled = config.loggingEnabled;
        config.sharedPref = new SharedPref(config.context);
        // An id given in Config wins over the stored one. Only a newly generated UUID is written
        // back here, so init does not persist an id that came from Config.
        String deviceId = config.deviceID != null ? config.deviceID : config.sharedPref.getDeviceId();
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            config.sharedPref.setDeviceId(deviceId);
        }
        connectionQueue_.deviceId = new DeviceId(deviceId, config.temporaryDeviceIdMode);
        // Clears any user id from an earlier init, so a repeated init starts with no user.
        userId = null;
        moduleEvents = new ModuleEvents(this);
        moduleIAM = new ModuleIAM(this, config);
        // Added before initFinished runs, so the messaging module hears every event recorded from
        // then on.
        moduleEvents.listeners.add(moduleIAM);
        // The order matters: every hook and callback below reaches the events module before the
        // messaging module.
        modules = Arrays.asList(moduleEvents, moduleIAM);
        for (ModuleBase module : modules) {
            module.initFinished(config);
        }
        // With no Application set, no lifecycle callbacks are registered and the modules get no
        // activity hooks.
        if (config.application != null) {
            config.application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    for (ModuleBase module : modules) module.callbackOnActivityCreated(activity, savedInstanceState);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    for (ModuleBase module : modules) {
                        // Both start hooks run for each module, onActivityStarted first, before
                        // the next module is called.
                        module.onActivityStarted(activity);
                        module.callbackOnActivityStarted(activity);
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    for (ModuleBase module : modules) module.callbackOnActivityResumed(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    for (ModuleBase module : modules) module.callbackOnActivityPaused(activity);
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    for (ModuleBase module : modules) module.callbackOnActivityStopped(activity);
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    for (ModuleBase module : modules) module.callbackOnActivitySaveInstanceState(activity, outState);
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    for (ModuleBase module : modules) module.callbackOnActivityDestroyed(activity);
                }
            });
        }
    }

    boolean isInitialized() {
        return config_ != null;
    }

    String getDeviceID() {
        return connectionQueue_.getDeviceId().id;
    }

    String getUserId() {
        return userId;
    }

    public ModuleEvents events() {
        return moduleEvents;
    }

    /** The in-app messaging module, for the host's screen calls. */
    public ModuleIAM iam() {
        return moduleIAM;
    }

    /**
     * Stores the id that getUserId returns and tells ModuleIAM within the same synchronized call.
     */
    public synchronized void setUserId(String id) {
        userId = id;
        moduleIAM.updateUserId(id);
    }

    public synchronized void changeDeviceId(String id) {
        // Changes the existing DeviceId in place, so the temporary flag set by init is kept; the
        // id is then saved and every module is told.
        connectionQueue_.getDeviceId().id = id;
        config_.sharedPref.setDeviceId(id);
        for (ModuleBase module : modules) {
            module.deviceIdChanged();
        }
    }
}
