package sdk.main.core;

import android.app.Activity;
import android.os.Bundle;

/** A part of the SDK: it overrides the hooks, which CoreInternal calls on every module, that it needs. */
abstract class ModuleBase {
    final CoreInternal _int;

    ModuleBase(CoreInternal cint) {
        _int = cint;
    }

    void initFinished(Config config) { }

    void deviceIdChanged() { }

    void onActivityStarted(Activity activity) { }

    void callbackOnActivityCreated(Activity activity, Bundle savedInstanceState) { }

    void callbackOnActivityStarted(Activity activity) { }

    void callbackOnActivityResumed(Activity activity) { }

    void callbackOnActivityPaused(Activity activity) { }

    void callbackOnActivityStopped(Activity activity) { }

    void callbackOnActivitySaveInstanceState(Activity activity, Bundle outState) { }

    void callbackOnActivityDestroyed(Activity activity) { }
}
