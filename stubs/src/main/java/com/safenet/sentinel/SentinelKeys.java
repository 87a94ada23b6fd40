// Stand-in for the hardware dongle's Java API (com.safenet.sentinel): no dongle is ever attached here.
package com.safenet.sentinel;

/**
 * The calls of the dongle's key API that the tool library makes. No dongle is attached, so getting a
 * licence from a key answers {@link #UNIT_NOT_FOUND} and every call on a handle answers {@link #INVALID_HANDLE}.
 */
public class SentinelKeys {

    /** Status: the handle does not name an open licence. */
    public static final int INVALID_HANDLE = 2;
    /** Status: no dongle is attached. */
    public static final int UNIT_NOT_FOUND = 3;

    public int SFNTGetLicense(long developerId, long keyId, long licenseId, long flags, long[] handle) {
        return UNIT_NOT_FOUND;
    }

    public int SFNTReleaseLicense(long handle) {
        return INVALID_HANDLE;
    }

    public int SFNTQueryFeature(long handle, long feature, long subFeature, byte[] input, long inputSize, byte[] output, long outputSize) {
        return INVALID_HANDLE;
    }

    public int SFNTReadRawData(long handle, long address, byte[] buffer, long index, long length) {
        return INVALID_HANDLE;
    }

    public int SFNTWriteRawData(long handle, long address, byte[] buffer, long index, long length, long reserved) {
        return INVALID_HANDLE;
    }

    public int SFNTEncrypt(long handle, long length, byte[] input, byte[] output) {
        return INVALID_HANDLE;
    }

    public int SFNTDecrypt(long handle, long length, byte[] input, byte[] output) {
        return INVALID_HANDLE;
    }

    public int SFNTGetDeviceInfo(long handle, DeviceInfo deviceInfo) {
        return INVALID_HANDLE;
    }
}
