/*
 * Shows severe log records in a modal error dialog holding a read-only text area and, when the
 * user asks for it, opens an error report dialog with the owner's context.
 */
package no.torteno.tools.error;

import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import no.torteno.tools.ui.View;

/**
 * Shows severe log records to the user on the event thread and offers to send an error report. Records
 * logged while the dialog is open are added to it rather than opening another.
 */
class RecordHandler implements View {

    private static final String[] OPTIONS = {"Submit error report...", "Close"};

    private final ThreadLogHandler owner;
    private final JTextArea text = new JTextArea(10, 60);
    private final JScrollPane component = new JScrollPane(text);
    private boolean showing;

    RecordHandler(ThreadLogHandler owner) {
        this.owner = owner;
        text.setEditable(false);
    }

    @Override
    public JComponent getComponent() {
        return component;
    }

    /**
     * showOptionDialog blocks until the dialog closes while Swing keeps dispatching events, so a
     * record handled in the meantime is only appended to the text already on screen.
     */
    void handle(LogRecord record) {
        text.append(new SimpleFormatter().format(record));
        if (showing) {
            return;
        }
        showing = true;
        int choice = JOptionPane.showOptionDialog(null, component, "Error", JOptionPane.DEFAULT_OPTION,
                JOptionPane.ERROR_MESSAGE, null, OPTIONS, OPTIONS[1]);
        showing = false;
        // The text is cleared after closing, so the next dialog shows only new records.
        text.setText("");
        // Choice 0 is the first option, the report button; closing the window gives another value
        // and opens nothing.
        if (choice == 0) {
            new ErrorReportDialog(owner.context, JOptionPane.getRootFrame());
        }
    }
}
