package no.torteno.tools.crypto;

import java.time.Instant;
import java.time.format.DateTimeFormatter;

import no.torteno.tools.MathUtils;

import org.jetbrains.annotations.Nullable;

/**
 * Makes sure the system clock has not been manipulated.
 */
@SuppressWarnings("ALL")
class ClockGuard {

    /**
     * Five minutes, that is 300000 ms.
     */
    private static final long MAX_CLOCK_SKEW_MS = 5 * 60 * 1000;

    // The property key of the latest seen time.
    private static final String CLOCK_KEY = "tc";
    private final DongleStore store;

    ClockGuard(DongleStore store) {
        this.store = store;
    }

    private long readStoredTime() throws DongleException {
        try {
            // A missing key makes parseLong receive null and throw, so a missing value and an
            // unparsable value both end up as the same DongleException.
            return Long.parseLong((String) store.getProperties().get(CLOCK_KEY));
        } catch (Exception e) {
            throw new DongleException(9904);
        }
    }

    private void storeTime(long time) throws DongleException {
        store.getProperties().put(CLOCK_KEY, Long.toString(time));
        store.save();
    }

    /**
     * Stores the later of the license's validity end time and the current time.
     * @throws DongleException if the time cannot be stored in the dongle
     */
    void recordServerTime(License newLicense) throws DongleException {
        // The validity end time can lie in the future. checkClock then treats any time more than
        // five minutes before it as going backwards, and defers to the server check.
        long serverTime = newLicense.getValidity().upper;
        storeTime(Math.max(
                serverTime,
                System.currentTimeMillis()
        ));
    }

    /**
     * Checks that the system time has not been set backwards.
     * The latest seen time is stored in the dongle and compared to the current time.
     */
    void checkClock(License license) throws LicenseException {
        long storedTime, now;
        try {
            // Any failure to read the stored time goes to the server check with no stored time,
            // which decides the error message.
            storedTime = readStoredTime();
            now = System.currentTimeMillis();
        } catch (Exception e) {
            reportClockProblem(license, null);
            return;
        }

        // Allow some small drift in the system time
        if (now < storedTime - MAX_CLOCK_SKEW_MS) {
            reportClockProblem(license, storedTime);
            return;
        }

        // On normal restart, or if the clock has moved forward, remember the latest time
        storeTime(Math.max(storedTime, now));
    }

    /**
     * Checks the system clock against the server time, failing if the server cannot
     * be reached or the system clock is too slow.
     */
    private void reportClockProblem(License license, @Nullable Long storedTime) throws LicenseException {
        DateTimeFormatter formatter = MathUtils.dateTimeFormatter("yyyy-MM-dd HH:mm:ss");
        long serverTime;
        try {
            // Any failure of the request, including an invalid response, is treated as the server
            // being unreachable.
            serverTime = ServerTimeClient.fetchServerTime(license);
        } catch (Exception e) {
            // A null stored time means the dongle value could not be read, so there is no earlier
            // time to show.
            if (storedTime == null) {
                throw new LicenseException("""
                        There is a problem with the license on your dongle.
                        Please connect to the Internet and try again, or contact support@vendor.example""");
            }
            throw new LicenseException("""
                    Your system clock appears to go backwards.
                     \u2022 The current time: %s
                     \u2022 Previously seen:  %s

                    Please correct your system clock or connect to the Internet and try again.

                    """.formatted(
                            formatter.format(Instant.now()),
                            formatter.format(Instant.ofEpochMilli(storedTime))));
        }
        long clientTime = System.currentTimeMillis();
        if (clientTime < serverTime - MAX_CLOCK_SKEW_MS) {
            String message = """
                    Your system clock is too slow.
                     \u2022 Your system clock: %s
                     \u2022 The vendor server: %s

                    Please correct your system clock and try again.

                    """.formatted(
                            formatter.format(Instant.now()),
                            formatter.format(Instant.ofEpochMilli(serverTime)));
            throw new LicenseException(message);
        } else {
            //All good!
            storeTime(clientTime);
        }
    }

}
