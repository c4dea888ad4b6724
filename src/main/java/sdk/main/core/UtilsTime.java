package sdk.main.core;

class UtilsTime {
    /** The time of an event. */
    static class Instant {
        final long timestampMs;

        Instant(long timestampMs) {
            this.timestampMs = timestampMs;
        }
    }
}
