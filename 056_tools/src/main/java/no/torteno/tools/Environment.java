/*
 * Static start-up helpers: initialize sets up logging and records the command line, and the other
 * two report whether a display exists and whether the run is a distribution.
 */
package no.torteno.tools;

import java.awt.GraphicsEnvironment;
import java.util.List;

import no.torteno.tools.error.Bootstrap;
import no.torteno.tools.logging.Log;

/**
 * What a program learns about where it runs when it starts: the log is set up, the display is looked
 * for, and a run that is not a distribution is a developer's.
 */
public final class Environment {

    private Environment() {
    }

    /**
     * Sets up the log before anything else runs, and logs the start.
     *
     * @param args the program's command line
     * @param descriptor the program's short name
     */
    public static void initialize(String[] args, String descriptor) {
        // This runs first so that the start line below goes to the log as Bootstrap sets it up.
        Bootstrap.init();
        Log.LOGGER.info(descriptor + " started with " + List.of(args));
    }

    public static boolean isHeadless() {
        return GraphicsEnvironment.isHeadless();
    }

    /** A developer's run: any run that is not a distribution ({@link Utils#IS_DIST_VERSION}). */
    public static boolean isDeveloperMode() {
        // Reads a constant fixed when Utils is loaded, so the answer stays the same for the whole
        // run.
        return !Utils.IS_DIST_VERSION;
    }
}
