/*
 * ProgressSink whose status, detail and close calls all do nothing.
 */
package no.torteno.tools.ui.progress;

public class NoOpProgress implements ProgressSink {
    @Override public void setStatus(String status) {}
    @Override public void setDetail(String detail) {}
    @Override public void close() {}
}
