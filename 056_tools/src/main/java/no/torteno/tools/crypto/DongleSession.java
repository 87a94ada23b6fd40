/*
 * Opens a license handle on a hardware key through a native library that is loaded once per class,
 * then forwards feature queries, raw memory reads and writes, and encryption calls to that handle.
 * Create a session, make the calls, then close it; it is AutoCloseable, so try-with-resources fits
 * and the handle is always released.
 */
package no.torteno.tools.crypto;

import com.safenet.sentinel.DeviceInfo;
import com.safenet.sentinel.SentinelKeys;

import no.torteno.tools.PlatformInfo;

class DongleSession implements AutoCloseable {

    /**
     * Shared by every session, and created only after the static block has loaded the native
     * library, because the binding depends on it.
     */
    private static final SentinelKeys keys;

    static {
        PlatformInfo.loadLibrary("SentinelKeysJDK");
        keys = new SentinelKeys();
    }

    private final long handle;

    /**
     * The native call writes the handle into the one-element array. Any nonzero status becomes a
     * DongleException, so a constructed session always holds a granted handle.
     */
    DongleSession() throws DongleException {
        var result = new long[1];
        int status = keys.SFNTGetLicense(-1454363809L, Dongle.KEY_ID, 60946L, 32L, result);
        if (status != 0) {
            throw new DongleException(status);
        }
        handle = result[0];
    }

    @Override
    public void close() throws DongleException {
        // Release failures are also raised as exceptions, so in try-with-resources a failed
        // release surfaces as an exception.
        int status = keys.SFNTReleaseLicense(handle);
        if (status != 0)
            throw new DongleException(status);
    }

    /**
     * Every wrapper returns the native status code unchanged, and the caller has to check it.
     */
    int queryFeature(long feature, long subFeature, byte[] input, long inputSize, byte[] output, long outputSize) {
        return keys.SFNTQueryFeature(handle, feature, subFeature, input, inputSize, output, outputSize);
    }

    int readRawData(long addr, byte[] buf, long index, long len) {
        return keys.SFNTReadRawData(handle, addr, buf, index, len);
    }

    int writeRawData(long addr, byte[] buf, long index, long len, long reserved) {
        return keys.SFNTWriteRawData(handle, addr, buf, index, len, reserved);
    }

    int encrypt(long length, byte[] input, byte[] output) {
        return keys.SFNTEncrypt(handle, length, input, output);
    }

    int decrypt(long length, byte[] input, byte[] output) {
        return keys.SFNTDecrypt(handle, length, input, output);
    }

    int getDeviceInfo(DeviceInfo deviceInfo) {
        return keys.SFNTGetDeviceInfo(handle, deviceInfo);
    }
}
