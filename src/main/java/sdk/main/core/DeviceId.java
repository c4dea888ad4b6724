/*
 * Pairs a device id, which changeDeviceId may rewrite in place, with a temporary-mode flag that is
 * fixed at creation.
 */
package sdk.main.core;

class DeviceId {
    String id;
    private final boolean temporary;

    DeviceId(String id, boolean temporary) {
        this.id = id;
        this.temporary = temporary;
    }

    boolean temporaryIdModeEnabled() {
        return temporary;
    }
}
