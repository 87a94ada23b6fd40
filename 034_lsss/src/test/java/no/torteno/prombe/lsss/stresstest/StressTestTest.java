/*
 * Runs the plug-in example with the example configuration and pings, then reads the stress summary
 * it writes. Every one of the seven actions must appear in the summary as PROMBE: followed by its
 * name and an equals sign.
 */
package no.torteno.prombe.lsss.stresstest;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.PrombePluginExample;

/**
 * Stress test job: the test plug-in's button registers the random actions, the host runs them, and the scatter
 * checker runs after the scatter actions (its checks are assertions: tests run with -ea). Begins behind the stress
 * test's check (features 14 and -999): the example creates its plug-in as the service does once it has passed.
 */
class StressTestTest {

    @Test
    void runsRandomActionsAndTheScatterChecker(@TempDir Path out) throws Exception {
        PrombePluginExample.run(out, Path.of("stubs/data/prombe-me70.xml"), Path.of("stubs/data/prombe-pings.txt"));
        String summary = Files.readString(out.resolve("prombe-stress.txt"));
        for (String action : new String[] {"Grow school", "Delete school", "Interpret", "Store scatter",
                "Delete scatter", "Change files", "Toggle raw/processed"}) {
            // The message names the missing action and shows the whole summary.
            assertTrue(summary.contains("PROMBE: " + action + "="), action + " in " + summary);
        }
    }
}
