/*
 * Gives the library one shared java.util.logging logger, with thin static wrappers around it.
 */
package no.torteno.tools.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The library's logger, with short forms of the common calls.
 */
public final class Log {

    /**
     * Public, so callers can also set its level or handlers directly.
     */
    public static final Logger LOGGER = Logger.getLogger("no.torteno.tools");

    private Log() {
    }

    public static void warning(String message) {
        LOGGER.warning(message);
    }

    public static void log(Level level, String message, Throwable thrown) {
        LOGGER.log(level, message, thrown);
    }

    /**
     * A warning about an object, which is named after the message.
     */
    public static void log(String message, Object source) {
        // Always logs at WARNING. The supplier builds "message: source" only when WARNING is
        // loggable, so source's toString is skipped otherwise.
        LOGGER.warning(() -> message + ": " + source);
    }
}
