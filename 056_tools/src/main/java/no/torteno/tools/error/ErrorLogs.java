package no.torteno.tools.error;

import java.util.logging.Logger;

/**
 * The library's logger.
 */
public final class ErrorLogs {

    public static final Logger Log = Logger.getLogger("no.torteno.tools");

    /** The same logger as {@link #Log}. */
    public static final Logger LOG = Log;

    private ErrorLogs() {
    }
}
