/*
 * Shows the current license in a modal dialog and lets the user download a new one, update the
 * stored one, or remove it. An action choice, a license ID and a download key are edited in a
 * `ParameterEditor`. The OK button dispatches on the chosen action. Downloads run through
 * `runDownload`, which parses the result, stores it only if it differs from the current license,
 * and reports the outcome. Stored changes only apply on restart. `show` is the entry point.
 */
package no.privenix.privenix;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import no.torteno.tools.Result;
import no.torteno.tools.param.ChoiceParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.PasswordParameter;
import no.torteno.tools.param.TextParameter;
import no.torteno.tools.param.gui.ParameterEditor;
import no.torteno.tools.swing.CurrentInputComponent;
import no.torteno.tools.swing.VerticalScrollablePanel;
import no.torteno.tools.ui.BusyDialog;
import no.torteno.tools.ui.Dialogs;
import no.torteno.tools.ui.GridBagHelper;
import no.torteno.tools.util.HtmlBuilder;

import org.jspecify.annotations.Nullable;

final class LicenseDialog {
    private final JDialog dialog;

    private LicenseDialog(@Nullable Component checkboxTableParent) {
        dialog = new JDialog(Dialogs.windowForComponent(checkboxTableParent), "License",
                             Dialog.ModalityType.DOCUMENT_MODAL);

        // Defaults to UPDATE and offers every action value.
        ChoiceParameter<LicenseAction> action = new ChoiceParameter<>(new ParameterName("Action"), LicenseAction.UPDATE,
                                                                      "", LicenseAction.values());
        TextParameter licenseId = new TextParameter(new ParameterName("License ID"));
        PasswordParameter key = new PasswordParameter(new ParameterName("Download key"));

        License currentLicense = LicenseManager.getLicense();
        // Without a license, only DOWNLOAD_NEW is offered. In a developer environment, only UPDATE
        // is offered. Otherwise the full list stays.
        if (currentLicense == null) {
            action.setListValue(List.of(LicenseAction.DOWNLOAD_NEW), LicenseAction.DOWNLOAD_NEW);
        }
        else if (LicenseManager.isDeveloperEnvironment()) {
            action.setListValue(List.of(LicenseAction.UPDATE), LicenseAction.UPDATE);
        }

        ParameterEditor actionEditor = new ParameterEditor(List.of(action, licenseId, key));

        JButton okButton = new JButton();
        okButton.addActionListener(ignored -> {
            // Commits any field still being edited. A false result stops the action.
            if (!CurrentInputComponent.commitEdit()) {
                return;
            }

            switch (action.getValue()) {
                case DOWNLOAD_NEW -> {
                    // Checks the license ID first, then the key. For example, if both are blank,
                    // the user is asked for the license ID and focus moves to that field.
                    var invalid = Stream.of(licenseId, key)
                            .filter(param -> param.getValue().isBlank())
                            .findFirst().orElse(null);
                    if (invalid != null) {
                        JOptionPane.showMessageDialog(dialog,
                                              "Please enter " + invalid.getTitle() + ".",
                                              null,
                                              JOptionPane.INFORMATION_MESSAGE);
                        actionEditor.getInputComponent(invalid).requestFocusInWindow();
                        return;
                    }

                    runDownload(() -> LicenseManager.requestAccess(licenseId.getValue(), key.getValue()));
                }
                case UPDATE -> {
                    // Updating is refused in a developer environment and the dialog stays open.
                    if (LicenseManager.isDeveloperEnvironment()) {
                        JOptionPane.showMessageDialog(dialog, "Developer license not updated.");
                        return;
                    }
                    // If there is no stored data, nothing happens and no message is shown.
                    String licenseData = LicenseManager.loadStoredData();
                    if (licenseData != null) {
                        runDownload(() -> LicenseManager.requestLicenseData(licenseData));
                    }
                }
                case REMOVE -> removeLicense();
            }
        });
        // The ID and key fields are editable only for DOWNLOAD_NEW, and the OK label follows the
        // selected action.
        action.addListener(selected -> {
            licenseId.setEditable(selected == LicenseAction.DOWNLOAD_NEW);
            key.setEditable(selected == LicenseAction.DOWNLOAD_NEW);
            okButton.setText(selected.describe());
        });

        JButton cancelButton = new JButton("Cancel");
        // Escape triggers Cancel, which disposes the dialog.
        Dialogs.registerKeyStroke(cancelButton, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
        cancelButton.addActionListener(ignored -> dialog.dispose());

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        GridBagHelper bag = new GridBagHelper();
        bag.addRow(false);
        bag.add(new JLabel("<html><h2>Current license</h2>"
                                + (currentLicense != null ? licenseHtml(currentLicense) : "None")
                                + "<h2>Update</h2>"));
        bag.add(actionEditor.getEditorComponent());
        bag.add(Box.createVerticalStrut(20));
        bag.add(new JLabel("Changes take effect on restart."));
        bag.addSpacer();
        bag.getPanel().setBorder(Dialogs.DEFAULT_MARGIN);

        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.add(new JScrollPane(VerticalScrollablePanel.wrap(bag.getPanel())));
        contentPanel.add(buttonPanel, BorderLayout.SOUTH);

        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.add(contentPanel);
        // Fixed size. The content scrolls if it does not fit.
        dialog.setSize(600, 400);
        dialog.setLocationRelativeTo(checkboxTableParent);
        dialog.setVisible(true);
    }

    static void show(@Nullable Component dialogParent) {
        new LicenseDialog(dialogParent);
    }

    /**
     * Runs the download under a busy dialog and handles each outcome. A thrown error shows a
     * connection hint and returns. A null result returns silently. A present result is parsed,
     * compared and stored. An absent result shows its error and leaves the dialog open.
     */
    private void runDownload(Callable<Result<String>> callable) {
        AtomicReference<@Nullable Throwable> errorRef = new AtomicReference<>();
        AtomicReference<@Nullable Result<String>> downloadedRef = new AtomicReference<>();
        new BusyDialog(dialog, "Downloading license data...")
                .setDisposeOnFinish(false)
                .setErrorHandler(errorRef::set)
                .runWithProgress(ignored -> {
                    try {
                        downloadedRef.set(callable.call());
                    }
                    catch (Throwable t) {
                        // Lets checked exceptions from the callable escape the lambda. The busy
                        // dialog's error handler then captures them into `errorRef`.
                        throw rethrow(t);
                    }
                });
        Result<String> downloaded = downloadedRef.get();
        Throwable error = errorRef.get();
        if (error != null) {
            JOptionPane.showMessageDialog(dialog,
                                          "Error downloading license:\n"
                                          + error
                                          + "\n\nPlease check your Internet connection.\n\n",
                                          "Download error",
                                          JOptionPane.ERROR_MESSAGE);
            return;
        }

        if (downloaded == null) {
            return;
        }

        if (downloaded.isPresent()) {
                String licenseData = downloaded.get();
                License license;
                try {
                    // A parse failure is reported as an invalid license and keeps the dialog open.
                    license = LicenseManager.parseLicense(licenseData);
                }
                catch (Exception e) {
                    JOptionPane.showMessageDialog(dialog,
                                                  "The downloaded license is invalid:\n"
                                                  + e
                                                  + "\n\nPlease contact support@vendor.example.\n\n",
                                                  "Download error",
                                                  JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // `Objects.equals` handles null on both sides. If both are null, the user sees "No
                // license available." If the parsed license is null but a current one exists, null
                // is stored and the message reports the license removed.
                if (Objects.equals(LicenseManager.getLicense(), license)) {
                    JOptionPane.showMessageDialog(dialog,
                                                  license != null ? "Current license is up-to-date." : "No license available.",
                                                  "License not updated",
                                                  JOptionPane.INFORMATION_MESSAGE);
                }
                else {
                    LicenseManager.storeLicense(license, licenseData);
                    String licenseHtml = license != null ? "<h2>New license</h2>" + licenseHtml(license) : "No license available.<br>License removed.";
                    JOptionPane.showMessageDialog(dialog,
                                                  "<html>" + licenseHtml + "<br><br>Changes take effect on restart.<br><br>",
                                                  "License updated",
                                                  JOptionPane.INFORMATION_MESSAGE);
                }

                // Closes the dialog after a parsed license, whether it was stored or not.
                dialog.dispose();
        }
        else {
                JOptionPane.showMessageDialog(dialog,
                                              "The license could not be downloaded:\n"
                                              + downloaded.getError()
                                              + "\n\nPlease contact support@vendor.example.\n\n",
                                              "Download error",
                                              JOptionPane.ERROR_MESSAGE);
        }
    }

    private void removeLicense() {
        // Stores null for both the license and its data, which clears the stored license.
        LicenseManager.storeLicense(null, null);
        JOptionPane.showMessageDialog(dialog,
                                      "<html>License removed<br><br>Changes take effect on restart.<br><br>",
                                      "License updated",
                                      JOptionPane.INFORMATION_MESSAGE);
        dialog.dispose();
    }

    private static String licenseHtml(License license) {
        // Features come out in sorted order joined by ", ", for example "A, B". All values are
        // HTML-escaped, and the expiry uses its `toString` form.
        String features = license.sortedFeatures().collect(Collectors.joining(", "));
        return HtmlBuilder.withoutInitialHtmlTag()
                .appendRaw("<table cellspacing=0>")
                .appendRaw("<tr><td>License ID:</td><td>").appendEscaped(license.getId()).appendRaw("</td></tr>")
                .appendRaw("<tr><td>Licensed to:</td><td>").appendEscaped(license.getLicensee()).appendRaw("</td></tr>")
                .appendRaw("<tr><td>Expiration:</td><td>").appendEscaped(license.getExpiry().toString()).appendRaw("</td></tr>")
                .appendRaw("<tr><td>Features:</td><td>").appendEscaped(features).appendRaw("</td></tr>")
                .appendRaw("</table>")
                .toString();
    }

    // Throws the given exception, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Same unchecked rethrow as in `ErrorReportSubmitter`. It never returns.
        throw (T) thrown;
    }
}
