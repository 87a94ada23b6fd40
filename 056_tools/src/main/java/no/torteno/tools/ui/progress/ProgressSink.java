/*
 * Receiver for a task's progress reports: a status line, a finer detail line, and a final close.
 */
package no.torteno.tools.ui.progress;

public interface ProgressSink {

    void setStatus(String status);

    void setDetail(String detail);

    void close();

}
