/*
 * Compares the installed version with the version the update server reports and offers the
 * download. checkAndPrompt is the manual check: it fetches behind a busy dialog and always answers
 * with a dialog. checkInBackground runs at most once a week, skips an ignored version and offers a
 * non-modal banner through a consumer. Both use per-application preferences holding the last check
 * time and the ignored version, which the remind and ignore choices change.
 */
package no.privenix.privenix;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.time.Instant;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import no.torteno.tools.MathUtils;
import no.torteno.tools.Version;
import no.torteno.tools.crypto.AppInfo;
import no.torteno.tools.error.ErrorLogs;
import no.torteno.tools.events.info.ServerApplicationInfo;
import no.torteno.tools.ui.BaselineFlowLayout;
import no.torteno.tools.ui.BusyDialog;
import no.torteno.tools.ui.Colors;
import no.torteno.tools.ui.Dialogs;
import no.torteno.tools.util.JsonUtil;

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
  static Preferences preferencesFor(AppInfo info) {
    return AdmServiceImpl.adminPreferences().node("update").node(info.getNodeName());
  }

  /** The menu command: always checks, even if checked just now. */
  static void checkAndPrompt(AppInfo info, @Nullable Component gui) {
    // The fetch runs inside the busy dialog's task, so its result comes out through this
    // reference. After a failed fetch it stays null, and no prompt follows.
    AtomicReference<@Nullable ServerApplicationInfo> result = new AtomicReference<>();
    new BusyDialog(gui, "Checking for update...").setDisposeOnFinish(false)
        .setErrorHandler(ex -> Dialogs.showError(gui, "Error checking for update", ex))
        .runWithProgress(handle -> {
          try {
            result.set(fetchUpdateInfo(info));
          } catch (IOException e) {
            // The exception is wrapped unchecked so it can leave the task lambda. The busy
            // dialog's error handler then shows it.
            throw new UncheckedIOException(e);
          }
        });
    ServerApplicationInfo updateInfo = result.get();
    if (updateInfo != null) {
      promptForUpdate(updateInfo, info, gui);
    }
  }

  static void checkInBackground(Consumer<Component> consumer, AppInfo info) {
    try {
      Preferences pref = preferencesFor(info);
      // Counts whole days since the last check. With no stored time it reads as the epoch, so the
      // check runs.
      if (Instant.ofEpochMilli(pref.getLong(LAST_CHECK_KEY, 0)).until(Instant.now()).toDays() < 7) {
        return;
      }
      ServerApplicationInfo updateInfo = fetchUpdateInfo(info);
      // The time is stored only after a successful fetch, so a network failure leads to a retry on
      // the next background check.
      pref.putLong(LAST_CHECK_KEY, Instant.now().toEpochMilli());
      // An ignore applies only to that exact version string. A later release with another version
      // string shows again.
      if (updateInfo.version.equals(pref.get(IGNORED_VERSION_KEY, null))) {
        return;
      }
      // For example, server version 2.1 against installed 2.0 shows the banner, while equal
      // versions show nothing.
      if (new Version(updateInfo.version).isAfter(new Version(info.getVersion()))) {
        SwingUtilities.invokeLater(() -> showUpdatePanel(consumer, updateInfo, info));
      }
    } catch (Exception e) {
      ErrorLogs.Log.log(Level.INFO, "Error checking for update", e);
    }
  }

  /** The update info for the application, read from the update server. */
  static ServerApplicationInfo fetchUpdateInfo(AppInfo info) throws IOException {
    return JsonUtil.readValue(MathUtils.toUrl(ApiUrls.INFO_URL + info.getNodeName()),
        ServerApplicationInfo.class);
  }

  static void promptForUpdate(ServerApplicationInfo updateInfo, AppInfo info, @Nullable Component gui) {
    Preferences pref = preferencesFor(info);
    // A manual check also counts as a check, so the background check skips the following seven
    // days.
    pref.putLong(LAST_CHECK_KEY, System.currentTimeMillis());
    if (!new Version(updateInfo.version).isAfter(new Version(info.getVersion()))) {
        JOptionPane.showMessageDialog(gui, "You already have the latest version of " + info.getName() + " installed.",
            "Update info", JOptionPane.INFORMATION_MESSAGE);
    } else {
      String[] options = new String[] {"Open download site", "Remind me later", "Ignore this update"};
      // Any result other than the three option indexes matches no case and leaves the preferences
      // unchanged.
      switch (Dialogs.showOptionDialog(gui, "Update info",
          "A newer version of " + info.getName() + " is available: " + updateInfo.version, options)) {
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

  private static void showUpdatePanel(Consumer<Component> consumer, ServerApplicationInfo updateInfo, AppInfo info) {
    Preferences pref = preferencesFor(info);
    JPanel panel = new JPanel(new BaselineFlowLayout(FlowLayout.LEFT));
    panel.setBackground(Colors.PaleGreen);
    panel.setBorder(BorderFactory.createEtchedBorder());
    panel.add(new JLabel("A newer version of " + info.getName() + " is available: " + updateInfo.version));
    addPanelButton(panel, "Open download site", e -> openDownloadSite(updateInfo, panel));
    addPanelButton(panel, "Remind me later", e -> remindLater(pref));
    addPanelButton(panel, "Ignore this update", e -> ignoreUpdate(updateInfo, pref));
    consumer.accept(panel);
  }

  private static void addPanelButton(JPanel panel, String text, ActionListener listener) {
    JButton button = new JButton(text);
    button.addActionListener(listener);
    // Every button also removes the banner, whatever its own action does.
    button.addActionListener(e -> Dialogs.detachFromParent(panel));
    panel.add(button);
  }

  private static void openDownloadSite(ServerApplicationInfo updateInfo, @Nullable Component gui) {
    Dialogs.openBrowser(URI.create(updateInfo.downloadUrl), gui);
  }

  private static void remindLater(Preferences pref) {
    // Clearing the time makes the next background check run at once. Clearing the ignored version
    // lets a previously ignored version show again.
    pref.remove(LAST_CHECK_KEY);
    pref.remove(IGNORED_VERSION_KEY);
  }

  private static void ignoreUpdate(ServerApplicationInfo updateInfo, Preferences pref) {
    // Only checkInBackground reads this key; checkAndPrompt prompts regardless.
    pref.put(IGNORED_VERSION_KEY, updateInfo.version);
  }

}
