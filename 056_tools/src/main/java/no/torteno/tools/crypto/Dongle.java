/*
 * Static wrappers over the key API: every call opens a DongleSession in try-with-resources, runs
 * one operation, and passes its status to check, which turns any nonzero status into a
 * DongleException carrying it. Memory reads and writes go through read and write at fixed offsets,
 * payload at 0 and storage at 256, 256 bytes each.
 */
package no.torteno.tools.crypto;

import java.util.Arrays;

import com.safenet.sentinel.DeviceInfo;

/**
 * The calls the license process makes on the dongle. Each call opens its own session on the dongle and
 * releases it again; a missing dongle gives a {@link DongleException} that {@link DongleException#isNotFound() is not found}.
 * <p>
 * The dongle's memory holds the encrypted license key (the payload) followed by the storage, a small
 * properties text the library keeps there.
 */
final class Dongle {

    static final long KEY_ID = 0x4c49L;

    private static final long PAYLOAD_ADDRESS = 0;
    private static final int PAYLOAD_SIZE = 256;
    /**
     * Storage starts right after the payload, 0 + 256 = 256, so the two areas never overlap.
     */
    private static final long STORAGE_ADDRESS = PAYLOAD_ADDRESS + PAYLOAD_SIZE;
    private static final int STORAGE_SIZE = 256;

    private Dongle() {
    }

    /**
     * @return the serial number of the attached dongle, which licenses name as their serial
     */
    static long readId() throws DongleException {
        try (DongleSession session = new DongleSession()) {
            DeviceInfo deviceInfo = new DeviceInfo();
            check(session.getDeviceInfo(deviceInfo));
            return deviceInfo.getSerialNumber();
        }
    }

    static long readSerial() throws DongleException {
        return readId();
    }

    static byte[] readLicenseBytes() throws DongleException {
        return readPayload();
    }

    static byte[] readPayload() throws DongleException {
        return read(PAYLOAD_ADDRESS, PAYLOAD_SIZE);
    }

    static void writePayload(byte[] payload) throws DongleException {
        // Arrays.copyOf pads a shorter payload with zeros and keeps only the first 256 bytes of a
        // longer one, so the write always covers the whole area.
        write(PAYLOAD_ADDRESS, Arrays.copyOf(payload, PAYLOAD_SIZE));
    }

    static byte[] readStorage() throws DongleException {
        return read(STORAGE_ADDRESS, STORAGE_SIZE);
    }

    static void writeStorage(byte[] storage) throws DongleException {
        // Unlike writePayload, oversized storage is refused rather than cut; shorter storage is
        // zero-padded, and DongleStore stops reading the text at the first zero.
        if (storage.length > STORAGE_SIZE)
            throw new IllegalArgumentException("Storage exceeds " + STORAGE_SIZE + " bytes");
        write(STORAGE_ADDRESS, Arrays.copyOf(storage, STORAGE_SIZE));
    }

    /**
     * Encrypts with the dongle's key; the length must be a multiple of 16 bytes.
     */
    static byte[] encrypt(byte[] input) throws DongleException {
        // Output has the input's length; the session closes before the result is returned, also
        // when check throws.
        byte[] output = new byte[input.length];
        try (DongleSession session = new DongleSession()) {
            check(session.encrypt(input.length, input, output));
        }
        return output;
    }

    static byte[] decrypt(byte[] input) throws DongleException {
        byte[] output = new byte[input.length];
        try (DongleSession session = new DongleSession()) {
            check(session.decrypt(input.length, input, output));
        }
        return output;
    }

    private static byte[] read(long address, int size) throws DongleException {
        byte[] buffer = new byte[size];
        try (DongleSession session = new DongleSession()) {
            check(session.readRawData(address, buffer, 0, size));
        }
        return buffer;
    }

    private static void write(long address, byte[] data) throws DongleException {
        try (DongleSession session = new DongleSession()) {
            check(session.writeRawData(address, data, 0, data.length, 0));
        }
    }

    /**
     * Status 0 is success; any other value, NOT_FOUND (3) included, becomes the exception's code.
     */
    private static void check(int status) throws DongleException {
        if (status != 0)
            throw new DongleException(status);
    }
}
