/*
 * Plugs license, update and error-report features into the host application through the AdmService
 * interface. Menu items open the license dialog or run an on-demand update check, the error
 * handler gets a report button, and the info panel gets delayed expiry and update banners. License
 * details come from the license LicenseManager keeps in memory. All stored state lives under one
 * user preference node, which ExpiryReminder, UpdateChecker and LicenseManager each extend with a
 * child node of their own.
 */
package no.privenix.privenix;

import java.awt.Component;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import no.torteno.tools.Utils;
import no.torteno.tools.adm.AdmService;
import no.torteno.tools.adm.LicenseInfo;
import no.torteno.tools.concurrent.ThreadPools;
import no.torteno.tools.crypto.AppInfo;
import no.torteno.tools.error.Bootstrap;
import no.torteno.tools.events.EventHandler;
import no.torteno.tools.ui.Dialogs;

import org.jspecify.annotations.Nullable;

public final class AdmServiceImpl implements AdmService {

  /** Contact address for user support. */
  static final String supportEmail = "support@vendor.example";

  /** The root preference node for the license and update state. */
  static Preferences adminPreferences() {
    // The child nodes checkLic, update and lic all hang below this path, so changing it leaves all
    // previously stored license, reminder and update state unreachable.
    return Preferences.userRoot().node("no/privenix/adm");
  }

  @Override
  public void addUpdateLicenseMenuItem(JMenu mnInfo) {
    JMenuItem mi = mnInfo.add("Update license...");
    // The owner window is looked up when the item is clicked, so the dialog attaches to whatever
    // window holds the menu at that moment.
    mi.addActionListener(e -> LicenseDialog.show(Dialogs.windowForComponent(mi)));
  }

  @Override
  public void addCheckForUpdateMenuItem(JMenu mnInfo, AppInfo info) {
    JMenuItem mi = mnInfo.add("Check for update...");
    // This runs even when a background check has just happened, since checkAndPrompt ignores the
    // weekly interval and any ignored version.
    mi.addActionListener(e -> UpdateChecker.checkAndPrompt(info, Dialogs.windowForComponent(mi)));
  }

  /** A button that opens the error report dialog; the frame is hidden once a report is submitted. */
  @Override
  public List<JComponent> errorHandlerButtons(Bootstrap loggingManager, JFrame frame) {
    JButton btnSubmitMsg = new JButton("Submit error report...");
    btnSubmitMsg.addActionListener(e -> {
      // If no report was submitted, the frame stays visible, so the user can still read the error
      // or try again.
      if (new ErrorReportDialog(loggingManager, frame).isSubmitted()) {
        frame.setVisible(false);
      }
    });
    return List.of(btnSubmitMsg);
  }

  /** Shows the license expiry reminder and the update prompt shortly after startup.
   * Distribution builds only, and not in test runs. */
  @Override
  public void addToInfoPanel(Consumer<Component> consumer, AppInfo info) {
    if (Utils.IS_DIST_VERSION && !Utils.isTestRun()) {
      // The task runs off the calling thread after a 10 second delay. The expiry check comes
      // first, then the update fetch. Both catch their own exceptions and hand any panel to the
      // consumer on the Swing thread.
      ThreadPools.schedule(() -> {
            ExpiryReminder.showExpiryWarning(consumer, LicenseManager.getLicense());
            UpdateChecker.checkInBackground(consumer, info);
          },
          10, TimeUnit.SECONDS);
    }
  }

  @Override
  public EventHandler sendToServerAppEventHandler(Path path) {
    return new EventQueue(path);
  }

  @Override
  public @Nullable LicenseInfo getLicenseInfo() {
    License lic = LicenseManager.getLicense();
    // Copies the record fields into the interface type, with the features as a case-insensitive
    // alphabetical list. A null result means no license is cached.
    return lic == null ? null
        : new LicenseInfo(lic.getId(), lic.getLicensee(), lic.getExpiry(), lic.sortedFeatures().toList());
  }

  /** Checks the obfuscation and a record's JSON round trip. See {@link SmokeTests}. */
  @Override
  public void smokeTest() {
    new SmokeTests().check();
  }

}
