/*
 * Wraps the system clock so that event times all come from one place.
 */
package sdk.main.core;

class CoreProxy {
    static long getCurrentTimeMs() {
        return System.currentTimeMillis();
    }
}
