/*
 * Starts JoglCheck's main in a child JVM with the test's own Java and class path, assertions on,
 * and stderr merged into stdout. It checks the exit code and output: 0 and the ok line with a
 * display, 1 and the no-display line with DISPLAY removed.
 */
package no.torteno.tools.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Runs JoglCheck's main in its own JVM, as the README command does, because the launcher ends the
 * JVM. Needs a display (CI runs the tests under xvfb-run).
 */
class JoglCheckTest {

    @Test
    void loadsJoglAndLogsOk() throws Exception {
        Result result = run(Map.of());
        assertEquals(0, result.exitCode(), result.output());
        assertTrue(result.output().contains("JOGL ok"), result.output());
    }

    @Test
    void saysSoAndFailsWithoutDisplay() throws Exception {
        Result result = run(Map.of("DISPLAY", ""));
        assertEquals(1, result.exitCode(), result.output());
        assertTrue(result.output().contains("JoglCheck: no display"), result.output());
    }

    private record Result(int exitCode, String output) {
    }

    /**
     * An empty value removes that variable from the child's environment.
     */
    private static Result run(Map<String, String> env) throws Exception {
        // The child uses the java binary of the running JVM, so it runs on the same Java as the
        // test.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder builder = new ProcessBuilder(List.of(java, "-ea", "-cp", System.getProperty("java.class.path"),
            JoglCheck.class.getName())).redirectErrorStream(true);
        env.forEach((name, value) -> {
            if (value.isEmpty()) {
                builder.environment().remove(name);
            } else {
                builder.environment().put(name, value);
            }
        });
        // Output goes to a temp file, so the child never blocks on a full pipe while the test
        // waits.
        File log = File.createTempFile("joglcheck", ".log");
        log.deleteOnExit();
        Process process = builder.redirectOutput(log).start();
        // A child still running after 60 seconds is killed and waited for, so exitValue below has
        // an exit code to return.
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly().waitFor();
        }
        return new Result(process.exitValue(), Files.readString(log.toPath(), StandardCharsets.UTF_8));
    }
}
