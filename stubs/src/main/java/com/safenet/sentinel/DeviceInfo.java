// Stand-in for the hardware dongle's Java API (com.safenet.sentinel): what a dongle tells about itself.
package com.safenet.sentinel;

/**
 * Filled by {@link SentinelKeys#SFNTGetDeviceInfo}; as no dongle is attached here, it is never filled.
 */
public class DeviceInfo {

    private long serialNumber;

    public long getSerialNumber() {
        return serialNumber;
    }
}
