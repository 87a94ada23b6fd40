/*
 * Tests the expiry banner that ExpiryReminder hands to a component consumer. The banner appears
 * for a licence expiring in seven days but not in eight. Its dismissal, stored in that licence's
 * preference node, hides it until a day has passed. Each test first removes the node, so a
 * dismissal from an earlier run cannot hide the banner.
 */
package no.privenix.privenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.time.LocalDate;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The expiry banner. No licence can be had here, so the test builds one behind the check, as the licence
 * manager holds it once the server has granted it.
 */
class ExpiryReminderTest {

    private static List<Component> show(License license) throws Exception {
        List<Component> shown = new CopyOnWriteArrayList<>();
        ExpiryReminder.showExpiryWarning(shown::add, license);
        // The empty task waits until work queued on the event thread before it has run, so any
        // banner posted there is in the list when it is returned.
        SwingUtilities.invokeAndWait(() -> { });
        return shown;
    }

    @Test
    void bannerShowsInTheLastWeekAndDismissHidesItForADay() throws Exception {
        License license = new License("expiry-test", "Tester", LocalDate.now().plusDays(7), Set.of("TESTAPP"));
        ExpiryReminder.preferencesFor(license).removeNode();

        List<Component> shown = show(license);
        assertEquals(1, shown.size());
        JPanel banner = (JPanel) shown.getFirst();
        assertEquals("License will expire " + license.getExpiry(),
                StandIns.find(banner, JLabel.class, l -> true).getFirst().getText());

        // Dismiss takes the banner out of its parent, so it needs one; the wait below checks that
        // the parent becomes null.
        Container infoPanel = new JPanel();
        infoPanel.add(banner);
        StandIns.click(banner, "Dismiss");
        StandIns.await(() -> banner.getParent() == null);
        assertTrue(show(license).isEmpty());

        // A day later it shows again.
        ExpiryReminder.preferencesFor(license).putLong(ExpiryReminder.DISMISSED_KEY,
                System.currentTimeMillis() - 25 * 3600 * 1000L);
        // The dismissal is backdated by 25 hours, 25 × 3600 × 1000 = 90,000,000 ms, which is more
        // than a day, so the banner is due again.
        assertEquals(1, show(license).size());
        // The node is removed again so this dismissal does not carry into later runs.
        ExpiryReminder.preferencesFor(license).removeNode();
    }

    @Test
    void noBannerBeforeTheLastWeek() throws Exception {
        License license = new License("expiry-test-2", "Tester", LocalDate.now().plusDays(8), Set.of("TESTAPP"));
        ExpiryReminder.preferencesFor(license).removeNode();
        assertTrue(show(license).isEmpty());
    }
}
