/*
 * Shows a dismissible banner when the current license is close to its expiry. showExpiryWarning
 * checks the date and the last dismissal on the calling thread. It then has buildWarningPanel
 * create the panel on the Swing event thread and pass it to the caller's consumer. Dismissal times
 * are stored under the license id, so a license with a new id starts with no dismissal.
 */
package no.privenix.privenix;

import java.awt.Component;
import java.awt.FlowLayout;
import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import no.torteno.tools.error.ErrorLogs;
import no.torteno.tools.ui.Colors;
import no.torteno.tools.ui.Dialogs;

import org.jspecify.annotations.Nullable;

/**
 * The visual reminder when the license is close to expiry. Dismissing hides it for one day.
 */
final class ExpiryReminder {

  /**
   * Holds the dismissal time in epoch milliseconds. When the key is absent it reads as 0, which
   * counts as never dismissed.
   */
  static final String DISMISSED_KEY = "dismissed";

  private ExpiryReminder() {
  }

  /** The reminder state, kept per license id. */
  static Preferences preferencesFor(License license) {
    return AdmServiceImpl.adminPreferences().node("checkLic").node(license.getId());
  }

  /** Offers the reminder panel if the given license expires in the coming week and
   * hasn't been dismissed in the last 24 hours.
   *
   * @param consumer where the panel is shown
   */
  static void showExpiryWarning(Consumer<Component> consumer, @Nullable License license) {
    try {
      if (license == null) {
        return;
      }
      // The days are counted from today. An expiry 10 days ahead gives 10 and returns. An expiry 7
      // days ahead, or one already past (a negative count), goes on to show the banner.
      if (LocalDate.now().until(license.getExpiry(), ChronoUnit.DAYS) > 7)  {
        return;
      }
      Preferences pref = preferencesFor(license);
      // Counts whole days since the dismissal. A dismissal 23 hours ago gives 0 and the banner
      // stays hidden, while one 25 hours ago gives 1 and it shows again.
      if (Instant.ofEpochMilli(pref.getLong(DISMISSED_KEY, 0)).until(Instant.now()).toDays() < 1) {
        return;
      }
      SwingUtilities.invokeLater(() -> buildWarningPanel(consumer, license));
    } catch (Exception e) {
      // Any failure is only logged at INFO level, so no exception reaches the scheduler task that
      // called this.
      ErrorLogs.Log.log(Level.INFO, "Error checking license expiration", e);
    }
  }

  private static void buildWarningPanel(Consumer<Component> consumer, License license) {
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    panel.setBackground(Colors.Salmon);
    panel.setBorder(BorderFactory.createEtchedBorder());
    panel.add(new JLabel("License will expire " + license.getExpiry()));
    JButton dismissButton = new JButton("Dismiss");
    dismissButton.addActionListener(e -> {
      // The time is written before detaching, so any check within the next 24 hours skips the
      // banner, including after a restart.
      preferencesFor(license).putLong(DISMISSED_KEY, System.currentTimeMillis());
      Dialogs.detachFromParent(panel);
    });
    panel.add(dismissButton);
    consumer.accept(panel);
  }

}
