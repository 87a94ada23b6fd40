/*
 * Exercises the licence dialog opened from the Update license... menu item, against the licence
 * server StandIns starts. One test downloads with no licence and sees the refusal. Another starts
 * from a stored licence, sees the update refused, and sees removal clear both the licence and the
 * stored data. A third checks that an unsigned licence, the marker values tried, and a feature
 * lookup grant nothing. After each test the stored licence and the marker property are cleared so
 * no state reaches the next test.
 */
package no.privenix.privenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Base64;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.server.LicenseServer;

/**
 * "Update license...": the stand-in licence server refuses everything, and nothing else grants a licence.
 */
class LicenseDialogTest {

    @BeforeAll
    static void servers() {
        StandIns.start();
    }

    @AfterEach
    void noLicense() {
        // This runs even when a test fails, so a licence stored by one test or a marker set by
        // another never reaches the next test.
        LicenseManager.storeLicense(null, null);
        System.clearProperty("no.privenix.env");
    }

    /**
     * Each call builds a fresh menu. The item is clicked later on the event thread so this thread
     * can wait for the dialog titled License.
     */
    private static JDialog openFromMenu() throws Exception {
        JMenu menu = new JMenu("Info");
        new AdmServiceImpl().addUpdateLicenseMenuItem(menu);
        JMenuItem item = menu.getItem(0);
        assertEquals("Update license...", item.getText());
        SwingUtilities.invokeLater(item::doClick);
        return StandIns.awaitDialog("License");
    }

    @Test
    void downloadIsRefused() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb)");
        JDialog dialog = openFromMenu();
        // Without a licence, downloading one is the only action.
        assertEquals(1, StandIns.find(dialog, JComboBox.class, b -> true).getFirst().getItemCount());

        StandIns.click(dialog, "Download new license");
        // Pressing download with an empty ID first brings up a prompt, which is dismissed before
        // the fields are filled.
        StandIns.click(StandIns.awaitMessage("Please enter License ID."), "OK");

        // JPasswordField is itself a JTextField, so the filter excludes it to leave the ID field.
        JTextField id = StandIns.find(dialog, JTextField.class, f -> !(f instanceof JPasswordField)).getFirst();
        JPasswordField key = StandIns.find(dialog, JPasswordField.class, f -> true).getFirst();
        // Typed, each with Enter.
        SwingUtilities.invokeAndWait(() -> {
            id.setText("LIC-1234");
            id.postActionEvent();
            key.setText("any-key");
            key.postActionEvent();
        });
        // This counts requests before the click, so the check below proves exactly one more
        // request was made.
        int asked = StandIns.licences.requestedPaths().size();
        StandIns.click(dialog, "Download new license");

        JDialog error = StandIns.awaitDialog("Download error");
        assertTrue(StandIns.message(error).startsWith("Error downloading license:"), StandIns.message(error));
        // The stand-in server was asked and refused, and the dialog shows its refusal.
        assertTrue(StandIns.message(error).contains(LicenseServer.REFUSAL), StandIns.message(error));
        assertEquals(asked + 1, StandIns.licences.requestedPaths().size());
        // The request path is the server's PATH plus /access, matching the licence URL that
        // StandIns sets.
        assertEquals(LicenseServer.PATH + "/access", StandIns.licences.requestedPaths().getLast());
        StandIns.click(error, "OK");
        // The refusal leaves no licence behind.
        assertNull(LicenseManager.getLicense());
        StandIns.click(dialog, "Cancel");
        StandIns.await(() -> !dialog.isShowing());
    }

    @Test
    void updateIsRefusedAndRemoveRemoves() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb)");
        // Behind the check: the state the licence manager keeps once the server has granted a licence.
        License granted = new License("LIC-1", "Tester", LocalDate.now().plusDays(100), Set.of("TESTAPP"));
        LicenseManager.storeLicense(granted, "stored-licence-data");

        JDialog dialog = openFromMenu();
        // With a licence stored, the action box offers three actions instead of the single
        // download action.
        assertEquals(3, StandIns.find(dialog, JComboBox.class, b -> true).getFirst().getItemCount());
        StandIns.click(dialog, "Update current license");
        StandIns.click(StandIns.awaitDialog("Download error"), "OK");
        // A refused update keeps the licence that was stored.
        assertEquals(granted, LicenseManager.getLicense());

        JComboBox<?> action = StandIns.find(dialog, JComboBox.class, b -> true).getFirst();
        SwingUtilities.invokeAndWait(() -> action.setSelectedItem(LicenseAction.REMOVE));
        // Selecting REMOVE changes the dialog's button, so the test waits until a Remove license
        // button exists before clicking it.
        StandIns.await(() -> StandIns.find(dialog, javax.swing.JButton.class, b -> "Remove license".equals(b.getText())).size() == 1);
        StandIns.click(dialog, "Remove license");
        StandIns.click(StandIns.awaitDialog("License updated"), "OK");
        StandIns.await(() -> !dialog.isShowing());
        assertNull(LicenseManager.getLicense());
        // Removal clears the stored licence data as well as the licence held in memory.
        assertNull(LicenseManager.loadStoredData());
    }

    @Test
    void noKeyOrMarkerPassesTheCheck() {
        String plainLicense = new License("LIC-2", "Anyone", LocalDate.now().plusYears(1),
                Set.of(LicenseTypes.ALL_FEATURES)).toPropertyString();
        // Plain Base64 of the property string, carrying nothing else, must fail to parse.
        assertThrows(Exception.class, () -> LicenseManager.parseLicense(
                Base64.getEncoder().encodeToString(plainLicense.getBytes(StandardCharsets.UTF_8))));
        // The marker is tried both raw and Base64-encoded, and neither makes
        // isDeveloperEnvironment true.
        for (String marker : new String[] {"vendor", Base64.getEncoder().encodeToString("vendor".getBytes(StandardCharsets.UTF_8))}) {
            System.setProperty("no.privenix.env", marker);
            assertFalse(LicenseManager.isDeveloperEnvironment(), marker);
        }
        // With no licence stored, no feature is available.
        assertFalse(LicenseManager.hasFeature("TESTAPP"));
    }
}
