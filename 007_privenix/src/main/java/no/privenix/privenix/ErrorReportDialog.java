/*
 * Collects an error report from the user and submits it to the server. The constructor starts a
 * background fetch of update info and reads the whole log file for display. It then lays out the
 * description and log panes and shows the dialog. The dialog is modal, so the constructor returns
 * only after the dialog is disposed, and `isSubmitted` then reports the outcome. Pressing Submit
 * runs `checkForUpdate`, `checkDescription`, `submitReport` and `showReceipt` in that order. Any
 * of these steps can stop the chain and leave the dialog open.
 */
package no.privenix.privenix;

import com.google.common.html.HtmlEscapers;
import com.google.common.net.UrlEscapers;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Window;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;

import no.torteno.tools.MathUtils;
import no.torteno.tools.Version;
import no.torteno.tools.concurrent.ThreadPools;
import no.torteno.tools.crypto.AppInfo;
import no.torteno.tools.error.Bootstrap;
import no.torteno.tools.events.info.ServerApplicationInfo;
import no.torteno.tools.ui.BusyDialog;
import no.torteno.tools.ui.Dialogs;
import no.torteno.tools.ui.GridBagHelper;
import no.torteno.tools.ui.HyperlinkOpener;

import no.privenix.privenix.ids.Identifier;

import org.jspecify.annotations.Nullable;

final class ErrorReportDialog {
    private final Bootstrap logManager;
    private final JDialog dialog;
    private final JTextArea descriptionArea = new JTextArea(5, 0);
    /**
     * Written by a pool thread and read on the event thread, hence volatile. It stays null if the
     * fetch failed or has not finished yet, and `checkForUpdate` then skips the version check.
     */
    private volatile @Nullable ServerApplicationInfo updateInfo;

    /**
     * Set only after a report has been accepted and the receipt shown, just before the dialog is
     * disposed.
     */
    private boolean submitted;

    ErrorReportDialog(Bootstrap logManager, Window parent) {
        this.logManager = logManager;

        dialog = new JDialog(parent, "Error report", Dialog.ModalityType.DOCUMENT_MODAL);

        // The fetch runs off the event thread so the dialog opens without waiting on the network.
        // Failures are dropped, which leaves `updateInfo` null.
        ThreadPools.TaskPool.execute(() -> {
            try {
                updateInfo = UpdateChecker.fetchUpdateInfo(logManager.getAppInfo());
            }
            catch (IOException ignored) {
                // Best effort
            }
        });

        Path logFile = logManager.getLogFile();
        String logContent;
        try {
            // The whole log is read into memory. A null log file shows placeholder text instead of
            // an error.
            logContent = logFile != null ? Files.readString(logFile, MathUtils.CHARSET) : "No log file";
        }
        catch (IOException e) {
            // On a read failure, the path and the exception text are shown in the log area in
            // place of the log.
            logContent = "Error reading " + logFile + ":\n" + e;
        }
        JTextArea logTextArea = new JTextArea(logContent, 15, 0);
        logTextArea.setEditable(false);

        JButton okButton = new JButton("Submit");
        // Each check returns true to abort. An abort, or a failed submission, leaves the dialog
        // open so the user can retry or cancel.
        okButton.addActionListener(ignored -> {
            if (checkForUpdate()) {
                return;
            }
            if (checkDescription()) {
                descriptionArea.requestFocusInWindow();
                return;
            }

            // A null id means submission failed or produced nothing. Any error has already been
            // shown to the user inside `submitReport`.
            Identifier errorReportId = submitReport();
            if (errorReportId == null) {
                return;
            }

            showReceipt(errorReportId);
            submitted = true;
            close();
        });

        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(ignored -> close());

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        GridBagHelper bag = new GridBagHelper();
        bag.addRow(true);
        bag.getPanel().setBorder(Dialogs.DEFAULT_MARGIN);

        GridBagConstraints constraints = bag.getConstraints();

        // Fixed rows get weighty 0. The two scroll panes get 1, so they share any extra vertical
        // space.
        constraints.weighty = 0;
        bag.add(htmlPane("""
                <h2>Thank you for reporting this error!</h2>
                <h3>What happened?</h3>
                Please help us understand and reproduce this error.
                """));

        constraints.weighty = 1;
        bag.add(new JScrollPane(descriptionArea));

        constraints.weighty = 0;
        bag.add(Box.createVerticalStrut(15));
        // The href is the file URI, and only the visible path text is HTML-escaped. This keeps
        // characters such as `<` or `&` in a path from breaking the markup.
        bag.add(htmlPane("""
                <h3>Log file</h3>
                %s""".formatted(
                logFile != null
                ? "<a href='%s'>%s</a>".formatted(logFile.toUri(), HtmlEscapers.htmlEscaper().escape(logFile.toString()))
                : "No log file")));

        constraints.weighty = 1;
        bag.add(new JScrollPane(logTextArea));

        constraints.weighty = 0;
        bag.add(Box.createVerticalStrut(5));
        bag.add(buttonPanel);

        // The window close button is routed through the listener to `close()`, so it disposes the
        // dialog like Cancel does.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new ErrorReportWindowListener(this));
        dialog.getContentPane().add(bag.getPanel());
        dialog.getRootPane().setDefaultButton(okButton);
        dialog.pack();
        // Packs first, then caps the width at 800 and keeps the packed height. For example, a
        // packed width of 1200 becomes 800, while 600 stays 600.
        dialog.setSize(Math.min(800, dialog.getWidth()), dialog.getHeight());
        dialog.setLocationRelativeTo(parent);
        descriptionArea.requestFocusInWindow();
        // Blocks here until the dialog is disposed, because the dialog is document-modal.
        dialog.setVisible(true);
    }

    boolean isSubmitted() {
        return submitted;
    }

    final void close() {
        dialog.dispose();
    }

    /**
     * Returns true to stop submission. If no info was fetched, or the server version is not newer,
     * it returns false. If the user picks "Submit anyway" (option 1), it also returns false.
     * Option 0 opens the download page and returns true. Any other option value returns true
     * without opening anything.
     */
    private boolean checkForUpdate() {
        ServerApplicationInfo info = updateInfo;
        if (info == null) {
            return false;
        }

        AppInfo appInfo = logManager.getAppInfo();

        if (!new Version(info.version).isAfter(new Version(appInfo.getVersion()))) {
            return false;
        }

        int option = Dialogs.showOptionDialog(dialog,
                                                        "Please upgrade!",
                                                        "A newer version is available: %s %s".formatted(
                                                                appInfo.getName(), info.version),
                                                        new String[]{"Go to download page", "Submit the error report anyway"});
        if (option == 1) {
            return false;
        }

        if (option == 0) {
            Dialogs.openBrowser(URI.create(info.downloadUrl), dialog);
        }
        return true;
    }

    /**
     * Returns true to stop submission, and the caller then focuses the description. A non-blank
     * description, or option 1 ("Submit anyway"), returns false. Any other choice returns true.
     */
    private boolean checkDescription() {
        if (!descriptionArea.getText().isBlank()) {
            return false;
        }

        int option = Dialogs.showOptionDialog(dialog,
                                               "Please describe this error!",
                                               """
                                                       You have not described this error.
                                                       Please help us understand and reproduce what happened.
                                                       """,
                                               new String[]{"Add description", "Submit the error report anyway"});
        if (option == 1) {
            return false;
        }

        return true;
    }

    /**
     * The submission runs under a busy dialog. The error handler captures any throwable into
     * `errorRef`, and the result goes into `idRef`. Both are read once `runWithProgress` returns.
     * With no id and no error, it returns null without showing anything.
     */
    private @Nullable Identifier submitReport() {
        AtomicReference<@Nullable Throwable> errorRef = new AtomicReference<>();
        AtomicReference<@Nullable Identifier> idRef = new AtomicReference<>();
        new BusyDialog(dialog, "Submitting error report...")
                .setDisposeOnFinish(false)
                .setErrorHandler(errorRef::set)
                .runWithProgress(ignored -> idRef.set(ErrorReportSubmitter.submit(logManager, descriptionArea.getText().trim())));
        Identifier id = idRef.get();
        if (id != null) {
            return id;
        }

        Throwable error = errorRef.get();
        if (error != null) {
            Dialogs.showError(dialog, "Submitting error report failed.", error);
        }
        return null;
    }

    @SuppressWarnings("StringBlockConcatenation")
    private void showReceipt(Identifier id) {
        // The subject is form-parameter escaped before going into the mailto query, so spaces
        // become `+`.
        String subject = logManager.getAppInfo().getName() + " error report: " + id.id();

        JTextPane pane = htmlPane("""
                <h2>Error report submitted!</h2>
                Error report ID: %s<p>
                If you have an active
                <a href="https://vendor.example/services.htm">support agreement</a>
                and you want a response to this error report,<br>
                please also send an email to
                <a href="mailto:support@vendor.example?subject=%s">support@vendor.example</a>.
                </p>
                <br>
                """.formatted(id.id(), UrlEscapers.urlFormParameterEscaper().escape(subject)));

        JOptionPane.showMessageDialog(dialog,
                                      pane,
                                      "Error report submitted",
                                      JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Label-style HTML pane with a hyperlink listener, so links in it can be opened.
     */
    private static JTextPane htmlPane(String html) {
        JTextPane pane = Dialogs.labelLikeHtmlTextPane(html);
        pane.addHyperlinkListener(new HyperlinkOpener());
        return pane;
    }
}
