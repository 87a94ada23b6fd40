package no.torteno.tools.region;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Runs JoglSmokeTest's main in its own JVM with assertions on, as the README command does, because
 * the launcher ends the JVM. Needs a display (CI runs the tests under xvfb-run).
 */
class JoglSmokeTestTest {

    @Test
    void loadsJoglChecksShaderSourceAndLogsOk() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        File log = File.createTempFile("joglsmoketest", ".log");
        log.deleteOnExit();
        Process process = new ProcessBuilder(List.of(java, "-ea", "-cp", System.getProperty("java.class.path"),
            JoglSmokeTest.class.getName())).redirectErrorStream(true).redirectOutput(log).start();
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly().waitFor();
        }
        String output = Files.readString(log.toPath(), StandardCharsets.UTF_8);
        assertEquals(0, process.exitValue(), output);
        assertTrue(output.contains("JOGL ok"), output);
    }
}
