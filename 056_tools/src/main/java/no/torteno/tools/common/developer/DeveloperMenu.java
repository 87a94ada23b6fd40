/*
 * Builds a Swing menu of two developer actions bound to one session. Both write to the shared
 * logger, so their results appear wherever the log goes.
 */
package no.torteno.tools.common.developer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;

import javax.swing.JMenu;

import no.torteno.tools.app.AppSession;
import no.torteno.tools.logging.Log;
import no.torteno.tools.util.ThreadDumper;

/**
 * The menu a developer's run adds: a thread dump into the log, and a logged error that opens the
 * session's error window.
 */
public final class DeveloperMenu {

    private DeveloperMenu() {
    }

    public static JMenu create(AppSession session) {
        JMenu menu = new JMenu("Developer");
        menu.add("Thread dump").addActionListener(_ -> {
            StringWriter dump = new StringWriter();
            // The dump is gathered in memory first so that it reaches the log as a single record.
            ThreadDumper.dump(new PrintWriter(dump));
            Log.LOGGER.info(dump.toString());
        });
        menu.add("Test error").addActionListener(_ -> Log.LOGGER.log(Level.SEVERE,
                "Test error in " + session.getAppInfo().getName(), new IllegalStateException("test")));
        return menu;
    }
}
