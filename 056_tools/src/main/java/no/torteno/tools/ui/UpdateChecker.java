package no.torteno.tools.ui;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.Component;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import lombok.SneakyThrows;
import no.torteno.tools.Prefs;
import no.torteno.tools.Version;
import no.torteno.tools.concurrent.ThreadPools;
import no.torteno.tools.crypto.AppInfo;
import no.torteno.tools.error.ErrorLogs;
import no.torteno.tools.events.info.ServerApplicationInfo;

/**
 * Utility class for checking whether a new version of an application is
 * available on the update server.
 */
public class UpdateChecker {

    private static final String TIME_KEY = "time";
    private static final String IGNORE_KEY = "ignore";

    private UpdateChecker() {}

    private static Preferences getPreferences(AppInfo appInfo) {
        return Prefs.nodeFor("update", appInfo);
    }

    /**
     * Creates a menu item used to manually check for updates.
     */
    public static JMenuItem createMenuItem(AppInfo appInfo, Component relativeTo) {
        JMenuItem menuItem = new JMenuItem("Check for update...");
        menuItem.addActionListener(e -> checkNow(appInfo, relativeTo));
        return menuItem;
    }

    /**
     * Checks for updates right away while showing a busy dialog, then reports the result.
     */
    private static void checkNow(AppInfo appInfo, Component relativeTo) {
        // Set on the worker task and read in the completion callback.
        AtomicReference<ServerApplicationInfo> result = new AtomicReference<>();
        new BusyDialog(relativeTo, "Checking for update...")
                .setErrorHandler(error -> Dialogs.showError(relativeTo, "Error checking for update", error))
                .setOnCompletion(() -> handleRelease(result.get(), appInfo, relativeTo, true))
                .runWithProgress(task -> {
                    result.set(fetchReleaseInfo(appInfo));
                });
    }

    /**
     * Checks for updates in a background thread.
     * If there is an update available and the 'ignore' option has not been selected, a popup is shown on EDT.
     */
    public static void checkInBackground(AppInfo appInfo, Component relativeTo, UpdateInterval updateInterval) {
        ThreadPools.executor.execute(() -> {
            try {
                Preferences preferences = getPreferences(appInfo);

                // Check if we need to do anything
                long lastCheckTime = preferences.getLong(TIME_KEY, 0);
                // A missing time counts as 0. With NEVER, now minus any stored time stays below
                // Long.MAX_VALUE, so the check is always skipped.
                if (System.currentTimeMillis() - lastCheckTime < updateInterval.intervalMillis) {
                    return;
                }

                // Fetch latest release info
                ServerApplicationInfo release = fetchReleaseInfo(appInfo);

                // Alert about update
                SwingUtilities.invokeLater(() -> handleRelease(release, appInfo, relativeTo, false));
            } catch (Exception e) {
                // Background failures are only logged and never shown to the user.
                ErrorLogs.Log.log(Level.INFO, "Error checking for update", e);
            }
        });
    }

    /**
     * Lets I/O and parse exceptions escape undeclared. Callers handle them by catching Exception
     * or through the busy dialog's error handler.
     */
    @SneakyThrows
    private static ServerApplicationInfo fetchReleaseInfo(AppInfo appInfo) {
        // Fetch latest release info
        URL url = new URL("https://updates.example/rest/info/" + appInfo.getId());
        return new ObjectMapper().readValue(url, ServerApplicationInfo.class);
    }

    private static void handleRelease(ServerApplicationInfo release, AppInfo appInfo, Component relativeTo, boolean force) {
        Preferences preferences = getPreferences(appInfo);
        // The time is stored only after a release was fetched, so a failed fetch leaves the next
        // background run free to try again.
        preferences.putLong(TIME_KEY, System.currentTimeMillis());

        // Check version and match against ignored version
        Version serverVersion = new Version(release.version);
        Version currentVersion = new Version(appInfo.getVersion());
        if (serverVersion.isAfter(currentVersion)) {
            // A manual check (force) shows the dialog even for a version the user chose to ignore.
            if (!force && release.version.equals(preferences.get(IGNORE_KEY, null))) {
                // User wants to ignore this version.
                return;
            }
            // Inform about update
            showUpdateDialog(release, appInfo, relativeTo, preferences);
        } else if (force) {
            JOptionPane.showMessageDialog(relativeTo, "You already have the latest version of " + appInfo.getName() + " installed.", "Update info", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    private static void showUpdateDialog(ServerApplicationInfo serverInfo, AppInfo appInfo, Component relativeTo, Preferences preferences) {
        JOptionPane optionPane = new JOptionPane("A newer version of " + appInfo.getName() + " is available: " + serverInfo.version, JOptionPane.QUESTION_MESSAGE);
        String openOption = "Open download site";
        String remindOption = "Remind me later";
        String ignoreOption = "Ignore this update";
        optionPane.setOptions(new Object[]{
                openOption,
                remindOption,
                ignoreOption,
        });
        JDialog dialog = optionPane.createDialog(relativeTo, "Update info");
        dialog.setVisible(true);
        // The option pane dialog is modal, so getValue below is read only after it closes. Closing
        // it without a choice matches no option and changes nothing.
        dialog.dispose();

        Object result = optionPane.getValue();
        if (openOption.equals(result)) {
            Dialogs.openBrowser(URI.create(serverInfo.downloadUrl), relativeTo);
        } else if (ignoreOption.equals(result)) {
            preferences.put(IGNORE_KEY, serverInfo.version);
        } else if (remindOption.equals(result)) {
            // Clearing the time makes the next background check run regardless of interval.
            // Clearing the ignore entry lifts any earlier ignore.
            preferences.remove(TIME_KEY);
            preferences.remove(IGNORE_KEY);
        }
    }
}
