package no.torteno.tools.error;

import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import javax.swing.JOptionPane;

/**
 * Shows a severe log record to the user on the event thread, and offers to send an error report.
 */
class RecordHandler {

    private static final String[] OPTIONS = {"Submit error report...", "Close"};

    private final ThreadLogHandler owner;

    RecordHandler(ThreadLogHandler owner) {
        this.owner = owner;
    }

    void handle(LogRecord record) {
        String text = new SimpleFormatter().formatMessage(record);
        if (record.getThrown() != null) {
            text += "\n" + record.getThrown();
        }
        int choice = JOptionPane.showOptionDialog(null, text, "Error", JOptionPane.DEFAULT_OPTION,
                JOptionPane.ERROR_MESSAGE, null, OPTIONS, OPTIONS[1]);
        if (choice == 0) {
            new ErrorReportDialog(owner.context, JOptionPane.getRootFrame());
        }
    }
}
