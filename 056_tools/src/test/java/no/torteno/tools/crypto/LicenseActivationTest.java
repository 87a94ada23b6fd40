/*
 * Runs a small main in a child JVM pointed at a local licence server. It then checks the child's
 * exit status, its combined output and the server's request log to see that activation fails the
 * way the class comment describes.
 */
package no.torteno.tools.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.server.LicenseServer;

/**
 * Licence activation as a program starts it, with no dongle attached and the licence server (the stand-in on
 * this machine) refusing: the licence is asked for at the validate call of that server, activation yields no
 * licence, and the program ends through the license manager's own failure path, which logs "License error" and
 * exits with status 1. That path ends the JVM, so the program runs in a JVM of its own.
 */
class LicenseActivationTest {

    /** The program: tells the license manager what it is and activates its licence. */
    public static void main(String[] args) {
        LicenseManager manager = LicenseManager.getInstance();
        manager.setLicenseInfo(new AppInfo("Tools", "Tool library", "tools", "1.0", null, "tools", "tools"));
        // This line prints only if activate returns; the test expects the failure path to end the
        // JVM first.
        System.out.println("Licensed: " + manager.activate(false).getLicenseeInfo());
    }

    @Test
    void activationWithNoDongleAndARefusingServerEndsWithoutALicence(@TempDir Path home) throws Exception {
        try (LicenseServer server = LicenseServer.start(0)) {
            // The child uses the same java binary and class path as the test, runs headless so no
            // window opens, gets an empty temporary home folder, and has the licence URL property
            // set to the server.
            Process program = new ProcessBuilder(
                    Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "-Djava.awt.headless=true",
                    "-Duser.home=" + home,
                    "-D" + LicenseCodec.LICENSE_URL_PROPERTY + "=" + server.url(),
                    "-cp", System.getProperty("java.class.path"),
                    LicenseActivationTest.class.getName())
                    .redirectErrorStream(true)
                    .start();
            // Output is read to its end before waiting, so the child never blocks on a full output
            // pipe.
            String output = new String(program.getInputStream().readAllBytes());
            assertTrue(program.waitFor(2, TimeUnit.MINUTES), output);
            assertEquals(1, program.exitValue(), output);
            assertFalse(output.contains("Licensed:"), output);
            assertTrue(output.contains("License error"), output);
            // Exactly one request reached the server, to its validate path.
            assertEquals(List.of(LicenseServer.PATH + "/validate"), server.requestedPaths(), output);
        }
    }
}
