/*
 * Shows a modal dialog that displays the current license and lets the user remove it, refresh it
 * from the stored data, or fetch a new one with a license ID and download key. show builds the
 * dialog, and the constructor returns only after the dialog is disposed. Refresh and download both
 * go through downloadLicense. It runs the network call under a progress dialog that cannot be
 * cancelled, parses the encrypted result, and stores it through LicenseManager only when it
 * differs from the current license. The dialog tells the user that changes take effect on restart.
 */
package no.privenix.privenix;

import static no.privenix.privenix.LicenseAction.DOWNLOAD_NEW;
import static no.privenix.privenix.LicenseAction.UPDATE;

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

import no.torteno.tools.Failure;
import no.torteno.tools.Result;
import no.torteno.tools.Success;
import no.torteno.tools.form.ChoiceField;
import no.torteno.tools.form.FieldLabel;
import no.torteno.tools.form.PresetTextInput;
import no.torteno.tools.form.TextInput;
import no.torteno.tools.form.panel.FormPanel;
import no.torteno.tools.swing.GridBagBuilder;
import no.torteno.tools.swing.ProgressDialog;
import no.torteno.tools.swing.ScrollablePanels;
import no.torteno.tools.swing.SwingUtils;
import no.torteno.tools.util.HtmlBuilder;

import org.jspecify.annotations.Nullable;

public final class LicenseDialog {

    private final JDialog dialog;

    private LicenseDialog(final @Nullable Component owner) {
        dialog = new JDialog(SwingUtils.getWindow(owner), "License", Dialog.ModalityType.DOCUMENT_MODAL);

        // UPDATE is the default among all three actions. Without a current license only
        // DOWNLOAD_NEW is offered, and on a developer machine only UPDATE.
        var action = new ChoiceField<>(new FieldLabel("Action"), UPDATE, LicenseAction.values());
        var licenseId = new TextInput(new FieldLabel("License ID"));
        var downloadKey = new PresetTextInput(new FieldLabel("Download key"), "", "");
        var currentLicense = LicenseManager.getCurrentLicense();
        if (currentLicense == null) {
            // Default when there is no current license
            action.setOptions(List.of(DOWNLOAD_NEW), DOWNLOAD_NEW);
        } else if (LicenseManager.isDeveloperMachine()) {
            action.setOptions(List.of(UPDATE), UPDATE);
        }

        var form = new FormPanel(List.of(action, licenseId, downloadKey));

        var actionButton = new JButton();
        actionButton.addActionListener(_ -> {
            // The form is committed before any field value is read.
            form.commit();

            switch (action.getValue()) {
                case REMOVE -> removeLicense();
                case UPDATE -> {
                    if (LicenseManager.isDeveloperMachine()) {
                        JOptionPane.showMessageDialog(dialog, "Developer license not updated.");
                    } else {
                        // Refreshing asks the server again with the stored encrypted license; if
                        // nothing is stored, the click does nothing.
                        var encryptedLicense = LicenseManager.loadStoredData();
                        if (encryptedLicense != null) {
                            downloadLicense(() -> LicenseManager.queryLicenseData(encryptedLicense));
                        }
                    }
                }
                case DOWNLOAD_NEW -> {
                    // The fields are checked in order, license ID then download key, and the first
                    // blank one is reported and given focus; with both blank, only the license ID
                    // is asked for.
                    var invalidField = Stream.of(licenseId, downloadKey)
                            .filter(f -> f.getValue().isBlank())
                            .findFirst()
                            .orElse(null);
                    if (invalidField != null) {
                        JOptionPane.showMessageDialog(dialog, "Please enter " + invalidField.getLabelText() + ".", null, JOptionPane.INFORMATION_MESSAGE);
                        form.getEditors().getEditor(invalidField).requestFocusInWindow();
                    } else {
                        downloadLicense(() -> LicenseManager.requestActivation(licenseId.getValue(), downloadKey.getValue()));
                    }
                }
            }
        });

        // Only DOWNLOAD_NEW needs the ID and key, so both inputs are disabled for the other
        // actions; the button text follows the chosen action.
        action.onChange(a -> {
            licenseId.setEnabled(a == DOWNLOAD_NEW);
            downloadKey.setEnabled(a == DOWNLOAD_NEW);

            actionButton.setText(a.label());
        });

        var cancelButton = new JButton("Cancel");
        // Escape is bound to Cancel, which disposes the dialog and changes nothing.
        SwingUtils.bindKey(cancelButton, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
        cancelButton.addActionListener(_ -> dialog.dispose());

        var buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(actionButton);
        buttonPanel.add(cancelButton);

        // The glue at the end takes the spare height so the rows stay at the top, and the whole
        // panel scrolls when the dialog is too small.
        GridBagBuilder panelBuilder = new GridBagBuilder()
                .vertical()
                .add(new JLabel("<html><h2>Current license</h2>"
                        + (currentLicense != null ? describeLicense(currentLicense) : "None")
                        + "<h2>Update</h2>"))
                .add(form.getComponent())
                .add(Box.createVerticalStrut(20))
                .add(new JLabel("Changes take effect on restart."))
                .glue();
        panelBuilder.getPanel().setBorder(SwingUtils.DEFAULT_BORDER);

        var content = new JPanel(new BorderLayout());
        content.add(new JScrollPane(ScrollablePanels.wrap(panelBuilder.getPanel())));
        content.add(buttonPanel, BorderLayout.SOUTH);

        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.add(content);
        dialog.setSize(600, 400);
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
    }

    public static void show(@Nullable Component owner) {
        new LicenseDialog(owner);
    }

    /**
     * Runs the task under a progress dialog that cannot be cancelled, and captures a thrown error
     * through onError instead of letting it spread. The dialog is disposed only after a Success
     * whose data parses, whether or not the license changed; on an error or a Failure it stays
     * open for another try.
     */
    private void downloadLicense(Callable<Result<String>> task) {
        AtomicReference<@Nullable Throwable> ex = new AtomicReference<>();

        var result = new ProgressDialog<Result<String>>(dialog, "Downloading license data...")
                .setCancelable(false)
                .onError(ex::set)
                .run(_ -> task.call());
        var error = ex.get();

        if (error != null) {
            JOptionPane.showMessageDialog(dialog,
                    "Error downloading license:\n"
                            + error
                            + "\n\nPlease check your Internet connection.\n\n",
                    "Download error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        // A null result with no recorded error ends the call silently, leaving the dialog open.
        if (result == null) {
            return;
        }

        switch (result) {
            case Success(String encrypted) -> {
                License license;
                try {
                    // An exception of any kind while parsing is shown as an invalid license, and
                    // nothing is stored. A null license is treated as "no license available".
                    license = LicenseManager.parseLicense(encrypted);
                } catch (Exception err) {
                    JOptionPane.showMessageDialog(dialog,
                            "The downloaded license is invalid:\n"
                                    + err
                                    + "\n\nPlease contact support@vendor.example.\n\n",
                            "Download error",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // Objects.equals also treats two nulls as equal, so a null result when there is no
                // current license stores nothing. A different license, or null replacing an
                // existing one, is stored together with its encrypted text.
                if (Objects.equals(LicenseManager.getCurrentLicense(), license)) {
                    JOptionPane.showMessageDialog(dialog,
                            license != null
                                    ? "Current license is up-to-date."
                                    : "No license available.",
                            "License not updated",
                            JOptionPane.INFORMATION_MESSAGE);
                } else {
                    LicenseManager.storeLicense(license, encrypted);

                    var info = license != null
                            ? "<h2>New license</h2>" + describeLicense(license)
                            : "No license available.<br>License removed.";
                    JOptionPane.showMessageDialog(dialog, "<html>" + info + "<br><br>Changes take effect on restart.<br><br>",
                            "License updated",
                            JOptionPane.INFORMATION_MESSAGE);
                }

                dialog.dispose();
            }
            // Failure carries the server's message, which is shown while the dialog stays open.
            case Failure(String msg) -> JOptionPane.showMessageDialog(dialog,
                    "The license could not be downloaded:\n"
                            + msg
                            + "\n\nPlease contact support@vendor.example.\n\n",
                    "Download error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Clears the stored license at once, without asking for confirmation, then closes the dialog.
     */
    private void removeLicense() {
        LicenseManager.storeLicense(null, null);
        JOptionPane.showMessageDialog(dialog,
                "<html>License removed<br><br>Changes take effect on restart.<br><br>",
                "License updated", JOptionPane.INFORMATION_MESSAGE);
        dialog.dispose();
    }

    /**
     * Builds a two-column HTML table in which markup goes through raw and license values go
     * through text. Features are joined with ", ", so two features a and b give "a, b".
     */
    private static String describeLicense(final License license) {
        var features = license.featureStream()
                .collect(Collectors.joining(", "));
        return HtmlBuilder.create()
                .raw("<table cellspacing=0>")

                .raw("<tr><td>License ID:</td><td>").text(license.getId()).raw("</td></tr>")
                .raw("<tr><td>Licensed to:</td><td>").text(license.getLicensee()).raw("</td></tr>")
                .raw("<tr><td>Expiration:</td><td>").text(license.getExpiry().toString()).raw("</td></tr>")
                .raw("<tr><td>Features:</td><td>").text(features).raw("</td></tr>")

                .raw("</table>")
                .build();
    }

}
