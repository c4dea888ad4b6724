package sdk.main.core;

/** Holds the device id; no requests are sent. */
class ConnectionQueue {
    DeviceId deviceId;

    DeviceId getDeviceId() {
        return deviceId;
    }
}
