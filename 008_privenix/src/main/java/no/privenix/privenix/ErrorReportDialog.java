/*
 * Shows a modal dialog in which the user describes an error, reads the log file and then submits
 * or cancels the error report. The constructor builds and shows the dialog and, because the dialog
 * is modal, returns only after it is disposed, so a caller can read isSubmitted straight
 * afterwards. While the user types, a background task fetches the latest version info. Pressing
 * Submit first prompts about a newer version, then about an empty description, and only when both
 * pass does it hand the report and description to ErrorSubmitTask on a background thread. Cancel,
 * the close button and a completed submit all end in close.
 */
package no.privenix.privenix;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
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

import no.torteno.tools.Tools;
import no.torteno.tools.Version;
import no.torteno.tools.concurrent.Threads;
import no.torteno.tools.log.ErrorReport;
import no.torteno.tools.swing.GridBagBuilder;
import no.torteno.tools.swing.HyperlinkOpener;
import no.torteno.tools.swing.SwingUtils;
import no.privenix.privenix.serverappinfo.ServerApplicationInfo;

import org.jspecify.annotations.Nullable;

final class ErrorReportDialog {

    private final ErrorReport report;
    /**
     * Taken once from the report; when it is null, both the text area and the header show "No log
     * file" instead of a path.
     */
    private final @Nullable Path logFile;
    private final JDialog dialog;
    private final JTextArea descriptionArea = new JTextArea(5, 0);

    /**
     * Set by the background fetch started in the constructor. It stays null if the fetch fails or
     * has not finished when Submit is pressed, and the version check is then skipped.
     */
    private @Nullable ServerApplicationInfo versionInfo;
    /**
     * Becomes true only when Submit gets past both checks, just before the report is sent.
     */
    private boolean submitted;

    ErrorReportDialog(final ErrorReport report, final Window owner) {
        this.report = report;
        this.logFile = report.getLogFile();
        dialog = new JDialog(owner, "Submit error report", Dialog.ModalityType.DOCUMENT_MODAL);

        // The update check runs off the event thread so a slow network does not delay the dialog;
        // an IOException is swallowed because the version prompt is optional.
        Threads.BACKGROUND.execute(() -> {
            try {
                versionInfo = UpdateChecker.fetchUpdateInfo(report.getAppInfo());
            } catch (IOException ex) {
                // Not a problem, just abort
            }
        });

        JTextArea logText = new JTextArea(15, 0);
        // The whole log file is read into memory for display. If reading fails, the error is shown
        // and the constructor returns before the dialog is built or shown, so isSubmitted stays
        // false.
        try {
            logText.setText(logFile != null
                    ? Files.readString(logFile, Tools.CHARSET)
                    : "No log file");
        } catch (IOException ex) {
            SwingUtils.showError(owner, "Error reading " + logFile, ex);
            return;
        }
        logText.setEditable(false);

        var logFilePanel = new JPanel(new BorderLayout());
        logFilePanel.setBorder(BorderFactory.createEtchedBorder());
        logFilePanel.add(logFileInfo(), BorderLayout.NORTH);
        logFilePanel.add(new JScrollPane(logText));

        var descPanel = new JPanel(new BorderLayout());
        descPanel.setBorder(BorderFactory.createEtchedBorder());
        descPanel.add(createHtmlPane("<b>Please describe this problem!</b>\n" //
                + "<br>Help us understand and reproduce what happened.\n"), BorderLayout.NORTH);
        descPanel.add(new JScrollPane(descriptionArea));

        var submitButton = new JButton("Submit");
        // Each check returns true when submission should stop, and the dialog then stays open; the
        // version prompt always comes before the description prompt.
        submitButton.addActionListener(_ -> {
            if (checkVersion()) {
                return;
            }

            if (checkDescription()) {
                return;
            }

            // Set before submit and close so that isSubmitted is already true when the modal
            // setVisible call returns.
            submitted = true;
            submit();
            close();
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(_ -> close());

        var buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(submitButton);
        buttonPanel.add(cancelButton);

        var form = new GridBagBuilder()
                .vertical()
                .fill();
        var constraints = form.getConstraints();
        // Rows with weighty 0 keep their preferred height, while the description and log panels
        // both get weighty 1 and so share any extra vertical space equally.
        constraints.weighty = 0.0;
        form
                .add(thankYouText())
                .add(Box.createVerticalStrut(15));
        constraints.weighty = 1.0;
        form.add(descPanel);

        constraints.weighty = 0.0;
        form.add(Box.createVerticalStrut(15));
        constraints.weighty = 1.0;
        form.add(logFilePanel);

        constraints.weighty = 0.0;
        form.add(buttonPanel);

        // The default close action is turned off and the listener calls close instead, so the
        // title-bar close button acts like Cancel.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowCloseListener(this));
        dialog.getContentPane().add(form.getPanel());
        dialog.getRootPane().setDefaultButton(submitButton);
        dialog.getRootPane().setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        dialog.pack();
        // Keeps the packed height but caps the width at 800; a packed width of 1200 becomes 800,
        // while 600 stays 600.
        dialog.setSize(Math.min(800, dialog.getWidth()), dialog.getHeight());
        dialog.setLocationRelativeTo(owner);

        // Focus is requested before setVisible because the modal setVisible call does not return
        // until the dialog is disposed.
        descriptionArea.requestFocusInWindow();
        dialog.setVisible(true);
    }

    /**
     * Check if the user has submitted the error report.
     */
    boolean isSubmitted() {
        return submitted;
    }

    final void close() {
        dialog.dispose();
    }

    /**
     * Returns true when the submit should stop. When the latest version is newer than the
     * installed one, the user gets two buttons: the second returns false and submission goes on,
     * the first opens the download page and returns true, and any other result, such as dismissing
     * the prompt, also returns true.
     */
    private boolean checkVersion() {
        if (versionInfo == null) {
            // Version info not available.
            // Not a problem, just abort.
            return false;
        }

        var currentVersionInfo = report.getAppInfo();
        var latestVersion = new Version(versionInfo.version);
        var currentVersion = new Version(currentVersionInfo.getVersion());
        if (!latestVersion.isNewerThan(currentVersion)) {
            return false;
        }

        // Newer version available. Nag the user!
        int option = SwingUtils.showOptionDialog(dialog, "Please upgrade!",
                "A newer version is available: " + currentVersionInfo.getName() + " " + versionInfo.version,
                new String[]{"Go to download page", "Submit the error report anyway"});
        if (option == 1) {
            // "Submit the error report anyway"
            return false;
        }
        if (option == 0) {
            // "Go to download page"
            SwingUtils.browse(URI.create(versionInfo.downloadUrl), dialog);
        }
        // Not submitted
        return true;
    }

    /**
     * Only the second button lets a blank description through. "Add description" or dismissing the
     * prompt returns true so the user can type one. Text made only of whitespace counts as blank.
     */
    private boolean checkDescription() {
        if (!descriptionArea.getText().isBlank()) {
            return false;
        }

        int option = SwingUtils.showOptionDialog(dialog, "Please describe this error!",
                "You have not described this problem.\nPlease help us understand and reproduce what happened.\n",
                new String[]{"Add description", "Submit the error report anyway"});
        return option != 1;
    }

    private void submit() {
        // The task runs in the background with the trimmed description; the dialog closes at once
        // without waiting, and any failure is only logged by the task.
        Threads.BACKGROUND.execute(new ErrorSubmitTask(report, descriptionArea.getText().trim()));
    }

    private static JComponent thankYouText() {
        var info = new StringBuilder("<h2>Thank you for reporting this error!</h2>\n" //
                + "<p>Feedback can also emailed to\n");
        // A clickable mail link is offered only when the desktop supports a mail action; otherwise
        // the address appears as plain text.
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MAIL)) {
            info.append("<a href='mailto:support@vendor.example'>support@vendor.example</a>");
        } else {
            info.append("support@vendor.example");
        }
        return createHtmlPane(info.toString());
    }

    private JComponent logFileInfo() {
        var sb = new StringBuilder("<b>Log file: ");
        if (logFile != null) {
            // The log path becomes a file URL link only when the desktop can open files. If the
            // URL cannot be formed, an error is shown and the label keeps only its prefix.
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                try {
                    sb.append("<a href='" + logFile.toUri().toURL() + "'>" + logFile + "</a>");
                } catch (MalformedURLException ex) {
                    SwingUtils.showError(dialog, "Error with log file as URL", ex);
                }
            } else {
                sb.append(logFile);
            }
        } else {
            sb.append("No log file");
        }

        return createHtmlPane(sb.toString());
    }

    private static JTextPane createHtmlPane(String html) {
        var pane = SwingUtils.htmlPane(html);
        // Every HTML pane gets the HyperlinkOpener listener so that its links react to clicks.
        pane.addHyperlinkListener(new HyperlinkOpener());
        return pane;
    }

}
