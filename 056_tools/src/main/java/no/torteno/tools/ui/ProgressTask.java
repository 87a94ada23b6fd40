package no.torteno.tools.ui;

import no.torteno.tools.concurrent.CancelToken;

/** A task that can be cancelled by the user. */
@FunctionalInterface
public interface ProgressTask {

    /** Run the task on a background thread. This method can check for cancellation requests. */
    void run(CancelToken cancelToken);
}
