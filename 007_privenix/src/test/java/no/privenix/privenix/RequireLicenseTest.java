/*
 * Runs main in a child JVM with the same class path. The lines it prints with a "> " prefix must
 * show requireLicense asking, the licence dialog being cancelled, a second prompt, and Exit being
 * chosen. main ends with System.exit(3) after a 20-second sleep, so an exit code of 0 shows that
 * Exit ended the JVM first.
 */
package no.privenix.privenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * Licence required at start: with no licence the program is asked for one until the user exits. Exit ends the
 * JVM, so the program runs in a JVM of its own, driven by {@link #main}.
 */
class RequireLicenseTest {

    @Test
    void asksUntilExitAndNeverGrants() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb)");
        // This uses the running JVM's java command and falls back to java on the path.
        String java = ProcessHandle.current().info().command().orElse("java");
        Process program = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                RequireLicenseTest.class.getName()).redirectErrorStream(true).start();
        // This blocks until the child closes its output, which happens when the child ends.
        String out = new String(program.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(program.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, program.exitValue(), out);
        assertEquals(List.of("Need a license for TESTAPP", "License", "Need a license for TESTAPP", "Exit"),
                out.lines().filter(l -> l.startsWith("> ")).map(l -> l.substring(2)).toList(), out);
    }

    /** The program: requires the licence, and answers Update license, Cancel, then Exit. */
    public static void main(String[] args) throws Exception {
        // requireLicense keeps asking, so it runs on its own thread, marked daemon so that this
        // thread does not keep the JVM alive.
        Thread start = new Thread(() -> LicenseManager.requireLicense(StandIns.APP));
        start.setDaemon(true);
        start.start();
        JDialog ask = StandIns.awaitDialog("No access");
        System.out.println("> " + StandIns.message(ask));
        StandIns.click(ask, "Update license");
        JDialog license = StandIns.awaitDialog("License");
        System.out.println("> " + license.getTitle());
        StandIns.click(license, "Cancel");
        // Both dialogs must be closed before the next No access dialog is looked for; otherwise
        // awaitDialog could return the first prompt while it is still showing.
        StandIns.await(() -> !license.isShowing() && !ask.isShowing());
        JDialog again = StandIns.awaitDialog("No access");
        System.out.println("> " + StandIns.message(again));
        System.out.println("> Exit");
        StandIns.click(again, "Exit");
        // If Exit did not end the JVM within 20 seconds, exit code 3 fails the parent's check.
        Thread.sleep(20_000);
        System.exit(3);
    }
}
