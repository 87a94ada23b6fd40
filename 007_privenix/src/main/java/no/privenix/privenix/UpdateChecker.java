package no.privenix.privenix;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.net.URI;
import java.time.Instant;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import no.torteno.tools.Utils;
import no.torteno.tools.Version;
import no.torteno.tools.adm.ApplicationInfo;
import no.torteno.tools.logging.Log;
import no.torteno.tools.misc.JsonUtils;
import no.torteno.tools.swing.ColorUtils;
import no.torteno.tools.swing.GuiUtils;
import no.torteno.tools.swing.WorkerDialog;
import no.torteno.tools.swing.WrappingFlowLayout;
import no.privenix.privenix.ids.UpdateInfo;

import org.jspecify.annotations.Nullable;

/**
 * Checks for a newer version of the application, on request or in the background.
 */
final class UpdateChecker {

  /** Preference key: time of the last check. The background check runs at most once a week. */
  static final String LAST_CHECK_KEY = "time";

  /** Preference key: the version the user chose to ignore. */
  static final String IGNORED_VERSION_KEY = "ignore";

  private UpdateChecker() {
  }

  /** The update state, kept per application. */
  static Preferences preferencesFor(ApplicationInfo info) {
    return AdmServiceImpl.adminPreferences().node("update").node(info.applicationDataSubDir());
  }

  /** The menu command: always checks, even if checked just now. */
  static void checkAndPrompt(ApplicationInfo info, @Nullable Component gui) {
    UpdateInfo updateInfo =
        new WorkerDialog<UpdateInfo>(gui, "Checking for update...").setWaitUntilFinishedIfCancelled(false)
            .setOnError(ex -> GuiUtils.showErrorDialog(gui, "Error checking for update", ex))
            .startMakeValue(handle -> fetchUpdateInfo(info));
    if (updateInfo != null) {
      promptForUpdate(updateInfo, info, gui);
    }
  }

  static void checkInBackground(Consumer<Component> consumer, ApplicationInfo info) {
    try {
      Preferences pref = preferencesFor(info);
      if (Instant.ofEpochMilli(pref.getLong(LAST_CHECK_KEY, 0)).until(Instant.now()).toDays() < 7) {
        return;
      }
      UpdateInfo updateInfo = fetchUpdateInfo(info);
      pref.putLong(LAST_CHECK_KEY, Instant.now().toEpochMilli());
      if (updateInfo.version.equals(pref.get(IGNORED_VERSION_KEY, null))) {
        return;
      }
      if (new Version(updateInfo.version).isNewerThan(new Version(info.version()))) {
        SwingUtilities.invokeLater(() -> showUpdatePanel(consumer, updateInfo, info));
      }
    } catch (Exception e) {
      Log.global.log(Level.INFO, "Error checking for update", e);
    }
  }

  /** The update info for the application, read from the update server. */
  static UpdateInfo fetchUpdateInfo(ApplicationInfo info) {
    return JsonUtils.readValue(Utils.toURL("https://internal.vendor.example/vendor/rest/info/" + info.applicationDataSubDir()),
        UpdateInfo.class);
  }

  static void promptForUpdate(UpdateInfo updateInfo, ApplicationInfo info, @Nullable Component gui) {
    Preferences pref = preferencesFor(info);
    pref.putLong(LAST_CHECK_KEY, System.currentTimeMillis());
    if (!new Version(updateInfo.version).isNewerThan(new Version(info.version()))) {
        JOptionPane.showMessageDialog(gui, "You already have the latest version of " + info.shortName() + " installed.",
            "Update info", JOptionPane.INFORMATION_MESSAGE);
    } else {
      String[] options = new String[] {"Open download site", "Remind me later", "Ignore this update"};
      switch (GuiUtils.showOptionDialog(gui, "Update info",
          "A newer version of " + info.shortName() + " is available: " + updateInfo.version, options)) {
        case 0:
          openDownloadSite(updateInfo, gui);
          break;
        case 1:
          remindLater(pref);
          break;
        case 2:
          ignoreUpdate(updateInfo, pref);
          break;
      }
    }
  }

  private static void showUpdatePanel(Consumer<Component> consumer, UpdateInfo updateInfo, ApplicationInfo info) {
    Preferences pref = preferencesFor(info);
    JPanel panel = new JPanel(new WrappingFlowLayout(FlowLayout.LEFT));
    panel.setBackground(ColorUtils.PALEGREEN);
    panel.setBorder(BorderFactory.createEtchedBorder());
    panel.add(new JLabel("A newer version of " + info.shortName() + " is available: " + updateInfo.version));
    addPanelButton(panel, "Open download site", e -> openDownloadSite(updateInfo, panel));
    addPanelButton(panel, "Remind me later", e -> remindLater(pref));
    addPanelButton(panel, "Ignore this update", e -> ignoreUpdate(updateInfo, pref));
    consumer.accept(panel);
  }

  private static void addPanelButton(JPanel panel, String text, ActionListener listener) {
    JButton button = new JButton(text);
    button.addActionListener(listener);
    button.addActionListener(e -> GuiUtils.detachFromParent(panel));
    panel.add(button);
  }

  private static void openDownloadSite(UpdateInfo updateInfo, @Nullable Component gui) {
    GuiUtils.desktopBrowse(URI.create(updateInfo.downloadUrl), gui);
  }

  private static void remindLater(Preferences pref) {
    pref.remove(LAST_CHECK_KEY);
    pref.remove(IGNORED_VERSION_KEY);
  }

  private static void ignoreUpdate(UpdateInfo updateInfo, Preferences pref) {
    pref.put(IGNORED_VERSION_KEY, updateInfo.version);
  }

}
