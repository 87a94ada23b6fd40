/*
 * A singleton that obtains a license at startup and keeps checking it while the program runs.
 * activate picks a dongle source, falling back to an online source, stores the license, schedules
 * repeated background validation, starts a watchdog timer and shows the agreement once per license
 * and app version. setLicenseInfo must be called before activate, because the dialogs and
 * checkLicense both read the app info. Errors are shown in modal option dialogs, and choosing Exit
 * ends the JVM. The errorShowing and lastCheck fields are shared by the background task, the timer
 * and the dialogs.
 */
package no.torteno.tools.crypto;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Label;
import java.io.IOException;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import no.torteno.tools.concurrent.ThreadPools;
import no.torteno.tools.error.ErrorLogs;
import no.torteno.tools.ui.Dialogs;

import org.jetbrains.annotations.Nullable;

public class LicenseManager {

    public static final String SUPPORT_EMAIL = "support@bluefin.example";

    private static final String TRY_AGAIN = "Try again";
    private static final String UPDATE_DONGLE = "Update dongle";
    private static final String EXIT = "Exit";

    private static final LicenseManager INSTANCE = new LicenseManager();
    public static final DateTimeFormatter DATE_FORMAT = no.torteno.tools.MathUtils.dateFormatter("EEEE d. MMMM yyyy");

    /**
     * Null until setLicenseInfo is called. activate, checkLicense and every dialog dereference it.
     */
    private AppInfo licenseInfo;
    private License currentLicense;
    private LicenseSource licenseSource;
    /**
     * Set only while showError runs, so error dialogs never stack. The background check and the
     * timeout check both stay quiet while it is set.
     */
    private boolean errorShowing;
    /**
     * Time in milliseconds of the latest background tick. The minute timer reports an error once
     * this is over five minutes old.
     */
    private long lastCheck;
    /**
     * Called each time an option dialog is built, so the parent can change after setup. The
     * default is no parent.
     */
    private Supplier<@Nullable Component> parentComponent = () -> null;

    private LicenseManager() {
    }

    /**
     * Get the LicenseManager instance.
     *
     * @return the LicenseManager
     */
    public static LicenseManager getInstance() {
        return INSTANCE;
    }

    AppInfo getLicenseInfo() {
        return licenseInfo;
    }

    public void setLicenseInfo(AppInfo licenseInfo) {
        this.licenseInfo = licenseInfo;
    }

    /**
     * Obtain a license and continuously check that it is still valid.
     * <p>
     * This method may not return, in which case the JVM is terminated.
     */
    public License activate(boolean showAgreement) {
        Dialogs.invokeAndWait(() -> {
            // Stays false on any throwable, including one from the agreement dialog. The finally
            // block then exits with status 1, so activate never returns without a license.
            boolean success = false;
            try {
                this.licenseSource = acquireLicenseSource();
                currentLicense = licenseSource.getLicense();
                lastCheck = System.currentTimeMillis();
                ThreadPools.scheduleRepeating(this::backgroundCheck,
                        usesDongle() ? 5 : OnlineLicenseSource.RETRY_DELAY_SECONDS, TimeUnit.SECONDS);
                // This Swing timer fires on the event thread every 60000 ms to look for a stalled
                // background check.
                new Timer(60 * 1000, e -> checkTimeout()).start();
                Preferences versionNode = preferences().node(licenseInfo.getId()).node(licenseInfo.getVersion());
                // The acceptance key is a digest of a fixed prefix plus the whole signed license.
                // Any change to the license, and any new app id or version node, therefore asks
                // for acceptance again.
                String signature = Base64.getEncoder().encodeToString(LicenseCodec.digest2("April 25, 2019" + currentLicense.toSignedString()));
                String name = "accepted";
                // The stored value is the signature, a space, then the acceptance instant, so
                // startsWith compares only the signature.
                boolean licenseAccepted = versionNode.get(name, "").startsWith(signature);
                if (showAgreement && !licenseAccepted) {
                    showLicenseAgreement();
                    versionNode.put(name, signature + " " + java.time.Instant.now());
                }
                success = true;
            } catch (Throwable e) {
                ErrorLogs.Log.log(Level.WARNING, "License error", e);
            } finally {
                if (!success)
                    System.exit(1);
            }
        });
        // Reached only after success, because every failure exits inside the block above.
        return currentLicense;
    }

    public void setParentComponent(Supplier<Component> component) {
        this.parentComponent = component;
    }

    static Preferences preferences() {
        return Preferences.userRoot().node("/no/privenix/license");
    }

    boolean usesDongle() {
        return licenseSource instanceof DongleLicenseSource;
    }

    private void showLicenseAgreement() {
        String text = "<html>" +
                "<h1>LICENSE AGREEMENT</h1>" +
                "<p>" +
                licenseInfo.getId() + " - " + licenseInfo.getTitle() + "<br>" +
                "Copyright © 2019, Kestrel Labs Ltd. All rights reserved." +

                "<p>" +
                "Licensed to " + currentLicense.getLicenseeInfo() + "." +
                "<br>This License is valid up to version " + currentLicense.getAttribute(licenseInfo) +
                " until " + DATE_FORMAT.format(Instant.ofEpochMilli(currentLicense.getValidity().upper)) +
                ".<p>" +
                "Warning:<br>" +
                "This computer program is protected by copyright law and international treaties. Unauthorized reproduction or distribution of this program, or any portion of it, may be prosecuted, and may result in severe civil and criminal penalties." +

                "<p>" +
                "Accept terms?";

        JTextPane textPane = new JTextPane();
        textPane.setEditable(false);
        textPane.setPreferredSize(new Dimension(600, 400));
        textPane.setContentType("text/html");
        textPane.setText(text);
        textPane.setCaretPosition(0);
        JOptionPane optionPane = new JOptionPane(new JScrollPane(textPane), JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, new ImageIcon());
        JDialog dialog = optionPane.createDialog("License");
        dialog.setIconImage(licenseInfo.getIcon());
        dialog.setResizable(true);
        dialog.setVisible(true);
        Object value = optionPane.getValue();
        // Only Yes (option index 0) continues. No, or closing the dialog, ends the program with
        // status 0.
        if (value == null || !value.equals(0))
            System.exit(0);
    }

    private LicenseSource acquireLicenseSource() {
        // Loops until a source is obtained. Exit in any dialog ends the JVM inside
        // showOptionDialog, so the loop has no other way out.
        while (true) {
            try {
                // A readable dongle id selects dongle mode. If that dongle's license is rejected,
                // the user is offered an update and the loop tries again.
                long dongleId = Dongle.readId();
                try {
                    return new DongleLicenseSource(dongleId);
                } catch (LicenseException e) {
                    promptDongleUpdate("Dongle #" + dongleId + "\n" + e.getMessage());
                }
            } catch (DongleException e) {
                String message = "Please plug in a valid dongle\nor contact " + SUPPORT_EMAIL;
                try {
                    OnlineLicenseSource licenseSource = OnlineLicenseSource.createOnline();
                    if (licenseSource != null)
                        return licenseSource;
                } catch (LicenseException e1) {
                    message = "Error getting license from Bluefin.\n" + e1.getMessage() + "\nPlease contact " + SUPPORT_EMAIL;
                } catch (IOException e1) {
                    // fall through to the retry dialog
                }
                showOptionDialog(message, new String[]{TRY_AGAIN, EXIT});
            }
        }
    }

    public static Optional<License> readDongleLicense() {
        try {
            return Optional.of(DongleLicenseSource.readLicense(Dongle.readId()));
        } catch (LicenseException e) {
            return Optional.empty();
        }
    }

    /**
     * Checks run in this order: level at least DEFAULT_LEVEL, an attribute for the app id, an
     * attribute for the feature key, a version not after the licensed one, then the current clock
     * against the validity window. Both bounds are inclusive, so a license still passes at exactly
     * 23:59:59 on its last day.
     */
    void checkLicense(License license) throws LicenseException {
        if (license.getLevel() < License.DEFAULT_LEVEL)
            throw new LicenseException();
        if (!license.isValidFor(licenseInfo))
            throw new LicenseException("This license is not valid for " + licenseInfo.getId());
        if (!license.hasAttribute(licenseInfo.getFeatureKey()))
            throw new LicenseException("This license is not valid for " + licenseInfo.getName());
        if (!license.matchesAttribute(licenseInfo.getId(), licenseInfo.getVersion()))
            throw new LicenseException("This license is not valid for version " + licenseInfo.getVersion());
        long time = System.currentTimeMillis();
        long lower = license.getValidity().lower;
        if (time < lower)
            throw new LicenseException("This license is not valid before " + DATE_FORMAT.format(Instant.ofEpochMilli(lower)));
        long upper = license.getValidity().upper;
        if (time > upper)
            throw new LicenseException("This license is not valid after " + DATE_FORMAT.format(Instant.ofEpochMilli(upper)));
    }

    private void promptDongleUpdate(String message) {
        // Try again simply returns to the caller's loop. Exit never returns here.
        if (showOptionDialog(message, new String[]{TRY_AGAIN, UPDATE_DONGLE, EXIT}).equals(UPDATE_DONGLE)) {
            if (updateLicenseInteractively(EXIT)) {
                JOptionPane.showMessageDialog(null, "License successfully updated.", "Updated", JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    /**
     * The loop state is the last chosen label. Try again downloads the license for the present
     * dongle, Enter shows a text area for pasting, and the exit label returns false. Content from
     * either path goes to LicenseCodec.activateLicense; success returns true, and otherwise the
     * user picks again. When the label passed is EXIT, the JVM ends inside showOptionDialog
     * instead.
     */
    boolean updateLicenseInteractively(String exit) {
        String enter = "Enter license data";
        String selected = TRY_AGAIN;

        while (true) {
            String content;
            if (selected.equals(TRY_AGAIN)) {
                try {
                    long dongleId = Dongle.readId();
                    content = LicenseCodec.downloadDongleFile(dongleId);
                } catch (DongleException e) {
                    selected = showOptionDialog("Please insert dongle.", new String[]{TRY_AGAIN, exit});
                    continue;
                } catch (IOException e) {
                    selected = showOptionDialog("Error downloading license:\n" + e + "\n\nPlease check your Internet connection.\n\n", new String[]{TRY_AGAIN, enter, exit});
                    continue;
                }
            } else if (selected.equals(enter)) {
                JTextArea textArea = new JTextArea(10, 70);
                // The focus request is queued twice so that it runs after the modal dialog below
                // has appeared.
                SwingUtilities.invokeLater(() -> SwingUtilities.invokeLater(textArea::requestFocusInWindow));

                JPanel panel = new JPanel(new BorderLayout());
                panel.add(new JScrollPane(textArea));
                panel.add(new Label("Enter license data:"), BorderLayout.NORTH);

                if (JOptionPane.showConfirmDialog(null, panel, "License updated", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE) == JOptionPane.OK_OPTION) {
                    content = textArea.getText();
                } else {
                    // Cancelling the paste dialog falls back to downloading.
                    selected = TRY_AGAIN;
                    continue;
                }
            } else if (selected.equals(exit)) {
                return false;
            } else {
                // Not reached with the labels offered, since showOptionDialog returns only one of
                // them. With assertions disabled, it returns false.
                assert false : selected;
                return false;
            }
            try {
                LicenseCodec.activateLicense(content);
                return true;
            } catch (AlreadyAppliedException e) {
                selected = showOptionDialog("No new license found.", new String[]{TRY_AGAIN, enter, exit});
            } catch (LicenseException2 e) {
                selected = showOptionDialog("Error updating dongle:\n" + e.getMessage(), new String[]{TRY_AGAIN, enter, exit});
            }
        }
    }

    private void reportError(Throwable throwable) {
        // Errors from the background thread are shown on the event thread.
        SwingUtilities.invokeLater(() -> showError(throwable));
    }

    private String describeError(Throwable throwable) {
        if (throwable instanceof DongleException) {
            DongleException dongleException = (DongleException) throwable;
            // These two dongle cases get a message naming the licensed serial. Every other error
            // shows its own message.
            if (dongleException.isNotFound() || dongleException.getCode() == 9903)
                return "Please plug in dongle #" + currentLicense.getSerial() + ".";
        }
        return throwable.getMessage();
    }

    /**
     * Runs on the event thread, and a re-entry returns at once. Each round shows the error, then
     * revalidates interactively. A new failure replaces the error and loops, while success returns
     * and clears the flag.
     */
    private void showError(Throwable throwable) {
        if (errorShowing)
            return;
        errorShowing = true;
        try {
            while (true) {
                try {
                    showOptionDialog(describeError(throwable), new String[]{TRY_AGAIN, EXIT});
                    licenseSource.validate(LicenseMode.INTERACTIVE);
                    return;
                } catch (Throwable e) {
                    throwable = e;
                }
            }
        } finally {
            errorShowing = false;
        }
    }

    private String showOptionDialog(String message, String[] options) {
        JOptionPane optionPane = new JOptionPane(message, JOptionPane.ERROR_MESSAGE);
        optionPane.setOptions(options);
        optionPane.setInitialValue(options[0]);
        JDialog dialog = optionPane.createDialog(parentComponent.get(), "Error");
        // DO_NOTHING_ON_CLOSE, together with re-showing the dialog until a String is chosen, means
        // closing the window cannot skip the choice.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setIconImage(licenseInfo.getIcon());
        Object selectedValue;
        do {
            dialog.setVisible(true);
            selectedValue = optionPane.getValue();
        } while (!(selectedValue instanceof String));
        dialog.dispose();
        // Exit ends the JVM with status 0 here, so callers never receive EXIT.
        if (selectedValue.equals(EXIT))
            System.exit(0);
        return (String) selectedValue;
    }


    private void backgroundCheck() {
        try {
            // lastCheck is updated before the check, even when an open error dialog suppresses it.
            // The watchdog therefore trips only if the scheduled task itself stops running.
            lastCheck = System.currentTimeMillis();
            if (!errorShowing)
                refreshLicense();
        } catch (Throwable ignored) {
        }
    }

    private void refreshLicense() {
        try {
            licenseSource.validate(LicenseMode.BACKGROUND);
        } catch (Throwable t) {
            reportError(t);
        }
    }

    private void checkTimeout() {
        // 5 * 60 * 1000 is 300000 ms, which is many missed ticks at either period. No report is
        // made while a dialog is open.
        if (System.currentTimeMillis() - lastCheck > 5 * 60 * 1000 && !errorShowing)
            reportError(new LicenseException("Error checking license"));
    }
}
