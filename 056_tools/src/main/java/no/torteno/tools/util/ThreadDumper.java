/*
 * Writes a snapshot of all live threads' stacks to the writer: a header line per thread, then one
 * indented line per frame and a blank line. It doesn't flush, so the caller flushes or closes the
 * writer.
 */
package no.torteno.tools.util;

import java.io.PrintWriter;
import java.util.Map;

/**
 * Writes the stack of every live thread, for finding out why a program hangs.
 */
public final class ThreadDumper {

    private ThreadDumper() {
    }

    public static void dump(PrintWriter writer) {
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            // For example "main" RUNNABLE, or "worker" daemon WAITING for a daemon thread.
            writer.println("\"" + thread.getName() + "\"" + (thread.isDaemon() ? " daemon" : "") + " " + thread.getState());
            for (StackTraceElement element : entry.getValue()) {
                writer.println("\tat " + element);
            }
            writer.println();
        }
    }
}
