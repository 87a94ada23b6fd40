/*
 * Builds and shows a small window describing the application and its license. An HTML label lists
 * the name, version, licensee, highest licensed version, expiry date, dongle serial and an
 * optional IP address, placed under the application icon.
 */
package no.torteno.tools.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Window;
import java.time.Instant;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import no.torteno.tools.crypto.AppInfo;
import no.torteno.tools.crypto.License;
import no.torteno.tools.crypto.LicenseManager;

import org.jetbrains.annotations.Nullable;

/**
 * Simple about dialog.
 */
public class AboutDialog {
    private AboutDialog() {
    }

    public static void show(@Nullable Window owner, License license, AppInfo appInfo) {
        // A serial of -1 means no dongle, and a null IP drops that whole line. The expiry is the
        // upper bound of the validity range, read as epoch milliseconds.
        String text = "<html><center>"
                + "<br><h2>" + appInfo.getName() + "</h2>Version " + appInfo.getVersion() + "<br>Built on April 25, 2019"
                + "<br><br>Licensed to " + license.getLicenseeInfo()
                + "<br>License valid up to version " + license.getAttribute(appInfo)
                        + " until " + LicenseManager.DATE_FORMAT.format(Instant.ofEpochMilli(license.getValidity().upper)) + ".<br>"
                + (license.getSerial() == -1 ? "No dongle" : "Dongle #" + license.getSerial()) + "<br>"
                + (license.getIp() == null ? "" : "IP address: " + license.getIp() + "<br>")
                + "<br><small>Copyright \u00a9 2019 Acme Labs Inc. All rights reserved.</small>";

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(Color.WHITE);
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(new JLabel(new ImageIcon(appInfo.getIcon())), BorderLayout.NORTH);
        panel.add(new JLabel(text, SwingConstants.CENTER));

        // This constructor makes a modeless dialog, so show returns as soon as the dialog is
        // visible.
        JDialog dialog = new JDialog(owner, "About " + appInfo.getTitle());
        dialog.addKeyListener(new EscapeKeyListener(dialog));
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setResizable(false);
        dialog.getContentPane().add(panel);
        // Pack first so the dialog has its final size when it is centred over the owner; a null
        // owner centres it on screen.
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
    }
}
