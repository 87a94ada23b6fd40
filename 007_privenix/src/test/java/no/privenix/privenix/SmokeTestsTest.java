/*
 * Captures the messages logged to ErrorLogs.Log while smokeTest runs and expects exactly two OK
 * reports, in order, each naming the class it checked.
 */
package no.privenix.privenix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

import no.torteno.tools.error.ErrorLogs;

/** The host's smoke test call runs the admin layer's checks, and each reports. */
class SmokeTestsTest {

    @Test
    void smokeTestRunsItsChecksAndReports() {
        List<String> reports = new CopyOnWriteArrayList<>();
        Handler handler = new Handler() {
            @Override public void publish(LogRecord r) { reports.add(r.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        ErrorLogs.Log.addHandler(handler);
        try {
            new AdmServiceImpl().smokeTest();
        } finally {
            // The handler is removed in finally so a failing smoke test does not leave it
            // collecting other tests' log records.
            ErrorLogs.Log.removeHandler(handler);
        }
        assertEquals(List.of("SmokeTest OK: Obfuscation: " + AdmServiceImpl.class,
                "SmokeTest OK: Record pojo: " + no.privenix.privenix.ids.LabeledNumber.class), reports);
    }
}
