/*
 * Gates every log level on one flag, which init copies from Config, and writes every line under
 * one fixed tag.
 */
package sdk.main.core;

import android.util.Log;

/** The SDK's log, written to android.util.Log when Config.loggingEnabled is on. */
class ModuleLog {
    private static final String TAG = "SDK";
    boolean enabled;

    boolean logEnabled() {
        return enabled;
    }

    void v(String msg) { if (enabled) Log.v(TAG, msg); }

    void d(String msg) { if (enabled) Log.d(TAG, msg); }

    void i(String msg) { if (enabled) Log.i(TAG, msg); }

    void w(String msg) { if (enabled) Log.w(TAG, msg); }

    void e(String msg) { if (enabled) Log.e(TAG, msg); }
}
