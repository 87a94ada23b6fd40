/*
 * Runs Application checks in order from a main method and always ends with System.exit, so control
 * never returns to the caller.
 */
package no.torteno.tools.app;

import java.awt.GraphicsEnvironment;
import java.util.logging.Level;

import no.torteno.tools.logging.Log;

import org.jetbrains.annotations.Nullable;

/**
 * Starts applications from a main method and ends the JVM with their outcome: status 0 when each
 * check passed, 1 when one failed or there is no display to run on.
 */
public final class Launcher {

    private Launcher() {
    }

    /**
     * Runs each application's check in turn and exits. The exit also stops the window and GL
     * threads the checks may have started, which would otherwise keep the JVM running.
     *
     * @param name name used in the messages, or null for the first application's class name
     */
    public static void launch(@Nullable String name, Application... applications) {
        // With no name and no applications, applications[0] throws ArrayIndexOutOfBoundsException.
        String title = name != null ? name : applications[0].getClass().getSimpleName();
        if (GraphicsEnvironment.isHeadless()) {
            Log.LOGGER.severe(title + ": no display; run it on a desktop or under xvfb-run");
            // Exits before any check runs, so no application tries to open a window without a
            // display.
            System.exit(1);
        }
        int status = 0;
        try {
            // The first failure leaves the loop, so the applications after it do not run.
            for (Application application : applications) {
                application.check();
            }
        } catch (Throwable t) {
            // Assertion errors and missing native libraries end up here as well.
            Log.LOGGER.log(Level.SEVERE, title + " failed", t);
            status = 1;
        }
        System.exit(status);
    }
}
