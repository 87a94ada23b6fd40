/*
 * Installs the program's logging once per process: an appending log file in the temporary folder
 * on the root logger and, when a display is available, a handler for severe records that is given
 * this context. The context keeps the log file path, which is null when the file couldn't be
 * opened. It also keeps the application info the program sets with setAppInfo; getAppInfo fails
 * until then.
 */
package no.torteno.tools.error;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.nio.file.Path;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import no.torteno.tools.crypto.AppInfo;

import org.jetbrains.annotations.Nullable;

/**
 * Sets up a program's logging: a log file, and on a screen a handler that shows severe records and offers
 * to send an error report with the log.
 */
public final class Bootstrap {

    /**
     * Set once, while holding the class lock taken by init.
     */
    @Nullable
    private static Bootstrap instance;

    @Nullable
    private final Path logFile;

    /**
     * Volatile, so a value set on one thread is seen by getAppInfo on any other thread.
     */
    @Nullable
    private volatile AppInfo appInfo;

    private Bootstrap(@Nullable Path logFile) {
        this.logFile = logFile;
    }

    /** Sets up logging on the first call; later calls return the same context. */
    public static synchronized Bootstrap init() {
        if (instance == null) {
            Logger root = Logger.getLogger("");
            Path file = Path.of(System.getProperty("java.io.tmpdir"), "torteno-tools.log");
            try {
                // The true flag appends, so records from earlier runs stay in the file.
                FileHandler fileHandler = new FileHandler(file.toString(), true);
                fileHandler.setFormatter(new SimpleFormatter());
                root.addHandler(fileHandler);
            } catch (IOException e) {
                ErrorLogs.Log.log(Level.WARNING, "No log file " + file, e);
                // Without a file, the context reports no log file instead of stopping the start.
                file = null;
            }
            instance = new Bootstrap(file);
            // In a headless environment no dialog can be shown, so only the file handler is added.
            if (!GraphicsEnvironment.isHeadless()) {
                ThreadLogHandler handler = new ThreadLogHandler(instance);
                // Only SEVERE records reach the dialog handler; lower levels go to the file alone.
                handler.setLevel(Level.SEVERE);
                root.addHandler(handler);
            }
        }
        return instance;
    }

    @Nullable
    public Path getLogFile() {
        return logFile;
    }

    /** The program whose log this is, as the program gave it with {@link #setAppInfo}. */
    public AppInfo getAppInfo() {
        AppInfo info = appInfo;
        if (info == null) {
            throw new IllegalStateException("No application info given");
        }
        return info;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }
}
