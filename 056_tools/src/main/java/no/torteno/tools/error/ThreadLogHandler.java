/*
 * A log handler that drops records failing isLoggable and passes the rest to a RecordHandler. That
 * RecordHandler is held in a LazyView and built from this handler through its factory when
 * accessCreating needs one.
 */
package no.torteno.tools.error;

import java.util.logging.LogRecord;

import no.torteno.tools.ui.LazyView;

class ThreadLogHandler extends LogHandlerBase {

    private static final int MAX_SIZE = 100;
    final Bootstrap context;

    private final LazyView<RecordHandler> handlers
            = new LazyView<>(() -> new RecordHandler(this));

    ThreadLogHandler(Bootstrap context) {
        this.context = context;
    }

    @Override
    public void publish(LogRecord lr) {
        if (!isLoggable(lr)) {
            return;
        }
        handlers.accessCreating(h -> h.handle(lr));
    }

}
