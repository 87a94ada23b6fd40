/*
 * Base for handlers that keep no output open; subclasses only implement publish, because flush and
 * close do nothing.
 */
package no.torteno.tools.error;

import java.util.logging.Handler;

/**
 * A log handler that keeps nothing open, so there is nothing to flush or close.
 */
abstract class LogHandlerBase extends Handler {

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
