/*
 * Builds and shows a document-modal dialog where the user describes a failure and sees the current
 * log file, then on Submit hands the description to a background ErrorSubmitter. The constructor
 * does all the work: it reads the log text, stacks a thank-you note, the description box, the log
 * view and the buttons in one grid column, then blocks in setVisible until the dialog is disposed.
 * Afterwards the caller reads isSubmitted to learn whether Submit was chosen. Submit, Cancel and
 * the window's close box all end in close.
 */
package no.torteno.tools.error;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Window;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;

import no.torteno.tools.MathUtils;
import no.torteno.tools.concurrent.ThreadPools;
import no.torteno.tools.ui.Dialogs;
import no.torteno.tools.ui.GridBagHelper;
import no.torteno.tools.ui.HyperlinkOpener;

import org.jetbrains.annotations.Nullable;

class ErrorReportDialog {

    private static final String HTML_HEADER = "<html><style>body {font-family: sans;}</style><body>";

    private final Bootstrap context;
    @Nullable
    private final Path logFile;
    private final JDialog dialog;
    private final JTextArea description = new JTextArea(5, 0);
    /**
     * Set only by the Submit button, just before the report is queued; it stays false after Cancel
     * or the close box.
     */
    private boolean submitted;

    ErrorReportDialog(Bootstrap context, Window window) {
        this.context = context;
        logFile = context.getLogFile();

        dialog = new JDialog(window, "Submit error report", Dialog.ModalityType.DOCUMENT_MODAL);
        JTextArea logContent = new JTextArea(15, 0);
        try {
            logContent.setText(logFile != null
                    ? Files.readString(logFile, MathUtils.CHARSET)
                    : "No log file");
        } catch (IOException e) {
            Dialogs.showError(window, "Error reading " + logFile, e);
            return;
        }
        logContent.setEditable(false);

        // Passed to every HTML pane so its background matches the parent window.
        Color bg = window.getBackground();

        JPanel logPanel = new JPanel(new BorderLayout());
        logPanel.setBorder(BorderFactory.createEtchedBorder());
        logPanel.add(createLogFilePanel(bg), BorderLayout.NORTH);
        logPanel.add(new JScrollPane(logContent));

        JPanel descriptionPanel = new JPanel(new BorderLayout());
        descriptionPanel.setBorder(BorderFactory.createEtchedBorder());
        descriptionPanel.add(createHtmlPane(bg, HTML_HEADER + "<b>Please describe this problem!</b><br>"
                        + "Help us understand and reproduce what happened."),
                BorderLayout.NORTH);
        descriptionPanel.add(new JScrollPane(description));

        JButton submit = new JButton("Submit");
        // Order matters here: the flag is set and the task queued while the description text is
        // still in place, and only then is the dialog disposed.
        submit.addActionListener(event -> {
            submitted = true;
            submit();
            close();
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(event -> close());

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(submit);
        buttons.add(cancel);

        GridBagHelper gb = new GridBagHelper();
        GridBagConstraints gc = gb.getConstraints();
        // Each weighty set on the shared constraints applies to the adds that follow it. Only the
        // description and log panels get weight 1, so they split any extra height, while the
        // thank-you text, struts and buttons keep their preferred height.
        gb.addRow(true);
        gc.weighty = 0;
        gb.add(createThankYouPanel(bg));
        gb.add(Box.createVerticalStrut(15));
        gc.weighty = 1;
        gb.add(descriptionPanel);
        gc.weighty = 0;
        gb.add(Box.createVerticalStrut(15));
        gc.weighty = 1;
        gb.add(logPanel);
        gc.weighty = 0;
        gb.add(buttons);

        // The default close action is turned off and the listener routes the close box to close(),
        // so every exit uses the same dispose.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowCloseListener(this));
        dialog.getContentPane().add(gb.getPanel());
        dialog.getRootPane().setDefaultButton(submit);
        dialog.getRootPane().setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        dialog.pack();
        // pack sets the preferred size; the width is then capped at 800 while the packed height is
        // kept, so a packed 1200x700 becomes 800x700.
        dialog.setSize(Math.min(800, dialog.getWidth()), dialog.getHeight());
        dialog.setLocationRelativeTo(window);
        // Focus is requested before setVisible because that modal call does not return until the
        // dialog is closed.
        description.requestFocusInWindow();
        dialog.setVisible(true);
    }

    boolean isSubmitted() {
        return submitted;
    }

    final void close() {
        dialog.dispose();
    }

    /**
     * The description is trimmed, and the reading and posting run on the shared task pool, so the
     * Swing event thread is not held up.
     */
    private void submit() {
        ThreadPools.TaskPool.execute(new ErrorSubmitter(context, description.getText().trim()));
    }

    private static JComponent createThankYouPanel(Color bg) {
        StringBuilder sb = new StringBuilder(HTML_HEADER)
                .append("<h2>Thank you for reporting this error!</h2>")
                .append("<p>Feedback can also emailed to ");
        // The address becomes a clickable mail link only when the desktop can open a mail client.
        // Otherwise it is plain text.
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MAIL)) {
            sb.append("<a href='mailto:support@vendor.example'>support@vendor.example</a>");
        } else {
            sb.append("support@vendor.example");
        }
        return createHtmlPane(bg, sb.toString());
    }

    /**
     * This method is not static because it reads logFile and uses the dialog as the parent for a
     * URL error.
     */
    private JComponent createLogFilePanel(Color bg) {
        StringBuilder sb = new StringBuilder(HTML_HEADER)
                .append("<b>Log file: ");
        if (logFile != null) {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                try {
                    // If the path cannot be made a URL, an error is shown and the label ends after
                    // "Log file: " with no path.
                    sb.append("<a href='" + logFile.toUri().toURL() + "'>" + logFile + "</a>");
                } catch (MalformedURLException e) {
                    Dialogs.showError(dialog, "Error with log file as URL", e);
                }
            } else {
                sb.append(logFile);
            }
        } else {
            sb.append("No log file");
        }
        return createHtmlPane(bg, sb.toString());
    }

    private static JTextPane createHtmlPane(Color bg, String html) {
        JTextPane htmlPane = new JTextPane();
        htmlPane.setEditable(false);
        htmlPane.setBackground(bg);
        htmlPane.setContentType("text/html");
        htmlPane.setText(html);
        // Clicked links are handed to HyperlinkOpener, which is what makes the mail and log-file
        // links respond.
        htmlPane.addHyperlinkListener(new HyperlinkOpener());
        return htmlPane;
    }

}
