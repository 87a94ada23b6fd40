/*
 * Tests the update check against the information server that StandIns configures to offer 2.0 for
 * TESTAPP. The background check shows a banner at most once a week, and Remind me later lets the
 * next check run. Ignore this update suppresses that version, while the menu check offers even an
 * ignored version. The last check time and the ignored version live in APP's preference node,
 * which is cleared before each test.
 */
package no.privenix.privenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The weekly background check for a newer version, against the stand-in information server (version 2.0). */
class UpdateCheckerTest {

    private final Preferences pref = UpdateChecker.preferencesFor(StandIns.APP);

    @BeforeAll
    static void servers() {
        StandIns.start();
    }

    @BeforeEach
    void noCheckYet() throws Exception {
        pref.clear();
    }

    private static List<Component> check() throws Exception {
        List<Component> shown = new CopyOnWriteArrayList<>();
        UpdateChecker.checkInBackground(shown::add, StandIns.APP);
        // The empty task waits until tasks queued on the event thread before it have run, so
        // banners posted there are collected.
        SwingUtilities.invokeAndWait(() -> { });
        return shown;
    }

    @Test
    void newerVersionGivesTheBannerOnceAWeek() throws Exception {
        List<Component> shown = check();
        assertEquals(1, shown.size());
        JPanel banner = (JPanel) shown.getFirst();
        assertEquals("A newer version of TESTAPP is available: 2.0",
                StandIns.find(banner, JLabel.class, l -> true).getFirst().getText());
        assertEquals(List.of("Open download site", "Remind me later", "Ignore this update"),
                StandIns.find(banner, AbstractButton.class, b -> true).stream().map(AbstractButton::getText).toList());
        // Checked just now: the next background check waits a week.
        assertTrue(check().isEmpty());

        // Remind later: the next check asks the server again.
        new JPanel().add(banner);
        // The banner was given a parent just before, because its buttons take it out of its
        // parent; the wait for a null parent shows the click took effect.
        StandIns.click(banner, "Remind me later");
        StandIns.await(() -> banner.getParent() == null);
        assertEquals(1, check().size());
    }

    @Test
    void menuCheckOffersTheNewerVersion() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb)");
        JMenu menu = new JMenu("Info");
        new AdmServiceImpl().addCheckForUpdateMenuItem(menu, StandIns.APP);
        JMenuItem item = menu.getItem(0);
        assertEquals("Check for update...", item.getText());
        // The version is marked ignored before the click, to show that the menu check disregards
        // it.
        pref.put(UpdateChecker.IGNORED_VERSION_KEY, "2.0");
        SwingUtilities.invokeLater(item::doClick);
        // Asked from the menu, an ignored version is offered too.
        JDialog prompt = StandIns.awaitDialog("Update info");
        assertEquals("A newer version of TESTAPP is available: 2.0", StandIns.message(prompt));
        StandIns.click(prompt, "Remind me later");
        // Remind me later in the menu prompt clears the ignored version.
        StandIns.await(() -> pref.get(UpdateChecker.IGNORED_VERSION_KEY, null) == null);
    }

    @Test
    void ignoredVersionGivesNoBanner() throws Exception {
        JPanel banner = (JPanel) check().getFirst();
        new JPanel().add(banner);
        StandIns.click(banner, "Ignore this update");
        StandIns.await(() -> "2.0".equals(pref.get(UpdateChecker.IGNORED_VERSION_KEY, null)));
        // Removing the last check time lets the next check ask the server, so an empty result
        // comes from the ignored version and not from the weekly limit.
        pref.remove(UpdateChecker.LAST_CHECK_KEY);
        assertTrue(check().isEmpty());
    }
}
