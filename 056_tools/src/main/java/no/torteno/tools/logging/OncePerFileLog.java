/*
 * Remembers every reported pair of path and message in a concurrent set for the life of the
 * process.
 */
package no.torteno.tools.logging;

import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Logs a warning about a data file once: the same message about the same file is logged only the
 * first time it is reported.
 */
public final class OncePerFileLog {

    private static final Set<String> reported = ConcurrentHashMap.newKeySet();

    private OncePerFileLog() {
    }

    public static void report(String message, Path file) {
        // Set.add returns true only for a new key, so only the first report of a path and message
        // is logged, even when threads report it at once. The logged text leaves out the path.
        if (reported.add(file.toAbsolutePath() + "\n" + message)) {
            Log.warning(message);
        }
    }
}
