/*
 * Exposes the library's logger under two constant names, Log and LOG, both referring to one Logger
 * object.
 */
package no.torteno.tools.error;

import java.util.logging.Logger;

/**
 * The library's logger, {@link no.torteno.tools.logging.Log#LOGGER}.
 */
public final class ErrorLogs {

    public static final Logger Log = no.torteno.tools.logging.Log.LOGGER;

    /** The same logger as {@link #Log}. */
    public static final Logger LOG = Log;

    private ErrorLogs() {
    }
}
