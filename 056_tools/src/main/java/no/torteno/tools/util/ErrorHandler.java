/*
 * A callback that reports an exception with a message. handle uses the exception's own message,
 * and the default handler logs both as a warning.
 */
package no.torteno.tools.util;

import java.util.logging.Level;

import no.torteno.tools.error.ErrorLogs;

@FunctionalInterface
public interface ErrorHandler {

    void onError(String message, Exception e);

    default void handle(Exception e) {
        // getMessage may return null, and that null is passed on as the message.
        onError(e.getMessage(), e);
    }

    public static ErrorHandler defaultHandler() {
        return (m, e) -> ErrorLogs.Log.log(Level.WARNING, m, e);
    }

}
