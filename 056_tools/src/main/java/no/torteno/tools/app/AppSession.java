/*
 * Ties a run's AppInfo to the logging that Bootstrap sets up. start hands the AppInfo over and
 * marks the session running; stop clears the flag and flushes every handler on the root logger.
 * The flag is volatile, so other threads see the change.
 */
package no.torteno.tools.app;

import java.util.logging.Handler;
import java.util.logging.Logger;

import no.torteno.tools.crypto.AppInfo;
import no.torteno.tools.error.Bootstrap;
import no.torteno.tools.logging.Log;

/**
 * One run of a program: started once its licence is in place, it gives the log (and the error reports
 * sent from it) the program's information; stopped when the program closes, it flushes the log.
 */
public final class AppSession {

    private final AppInfo appInfo;
    private volatile boolean running;

    public AppSession(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void start() {
        Bootstrap.init().setAppInfo(appInfo);
        running = true;
        Log.LOGGER.info(appInfo.getDescriptor() + " " + appInfo.getVersion() + " session started");
    }

    public void stop() {
        running = false;
        Log.LOGGER.info(appInfo.getDescriptor() + " session stopped");
        // The stop line is logged before the flush so that it too reaches wherever the handlers
        // write.
        for (Handler handler : Logger.getLogger("").getHandlers()) {
            handler.flush();
        }
    }

    public boolean isRunning() {
        return running;
    }
}
