// Example of the admin layer (007/008_privenix): it does the host application's part around AdmServiceImpl.
package stubs;

import java.awt.BorderLayout;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import no.privenix.privenix.AdmServiceImpl;
import no.privenix.privenix.LicenseManager;
import no.torteno.tools.crypto.AppInfo;
import no.torteno.tools.error.Bootstrap;
import no.torteno.tools.events.EventHandler;

import stubs.server.ErrorReportServer;
import stubs.server.EventServer;
import stubs.server.LicenseServer;
import stubs.server.UpdateInfoServer;

/**
 * Starts the stand-in servers on this machine (error reports, events, update information, licences), points
 * the admin layer's URLs at them and runs one job as the host would:
 * <ul>
 * <li>{@code window} (default): a host window with Info &gt; Update license... and Check for update..., an info
 * panel for the notices, a Submit error report... button and a button that sends a usage event;</li>
 * <li>{@code require-license}: the licence check at start;</li>
 * <li>{@code events N}: sends N usage events and prints what the event server received;</li>
 * <li>{@code smoke}: the smoke tests.</li>
 * </ul>
 * The information server says version 2.0 of this application (version 1.0) is out; {@code -Dadm.latest=V}
 * changes that. What the servers receive goes to target/adm.
 */
public final class AdmExample {

    private AdmExample() {
    }

    public static void main(String[] args) throws Exception {
        Path out = Path.of("target", "adm");
        Files.createDirectories(out);
        ErrorReportServer errors = new ErrorReportServer(0, out.resolve("errors"));
        EventServer events = new EventServer(0, out.resolve("events-received.jsonl"));
        Properties settings = new Properties();
        settings.setProperty("example.version", System.getProperty("adm.latest", "2.0"));
        settings.setProperty("example.downloadUrl", "http://localhost/download/example");
        UpdateInfoServer info = new UpdateInfoServer(0, settings);
        LicenseServer licences = LicenseServer.start(0);
        System.setProperty("no.privenix.errorUrl", errors.url());
        System.setProperty("no.privenix.eventUrl", events.url());
        System.setProperty("no.privenix.infoUrl", info.url());
        System.setProperty("no.privenix.licenseUrl", licences.url() + "/access");

        AppInfo app = new AppInfo("EXAMPLE", "Admin example", "EXAMPLE", "1.0", null, "example", "example");
        AdmServiceImpl adm = new AdmServiceImpl();
        String job = args.length > 0 ? args[0] : "window";
        switch (job) {
            case "require-license" -> {
                LicenseManager.requireLicense(app);
                System.out.println("Licensed");
            }
            case "events" -> {
                EventHandler handler = adm.sendToServerAppEventHandler(out.resolve("events.json"));
                int n = args.length > 1 ? Integer.parseInt(args[1]) : 3;
                for (int i = 1; i <= n; i++) {
                    handler.handle(Map.of("type", "info", "message", "example event " + i));
                }
                long end = System.currentTimeMillis() + 10_000;
                while (events.events().size() < n && System.currentTimeMillis() < end) {
                    Thread.sleep(100);
                }
                events.events().forEach(System.out::println);
                System.exit(0);
            }
            case "smoke" -> {
                adm.smokeTest();
                System.exit(0);
            }
            default -> SwingUtilities.invokeLater(() -> showWindow(adm, app));
        }
    }

    private static void showWindow(AdmServiceImpl adm, AppInfo app) {
        Bootstrap log = Bootstrap.init();
        log.setAppInfo(app);
        JFrame frame = new JFrame("Admin example");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        JMenu info = new JMenu("Info");
        adm.addUpdateLicenseMenuItem(info);
        adm.addCheckForUpdateMenuItem(info, app);
        JMenuBar bar = new JMenuBar();
        bar.add(info);
        frame.setJMenuBar(bar);

        JPanel infoPanel = new JPanel();
        infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.Y_AXIS));
        adm.addToInfoPanel(notice -> {
            infoPanel.add(notice);
            infoPanel.revalidate();
        }, app);
        EventHandler events = adm.sendToServerAppEventHandler(Path.of("target", "adm", "events.json"));
        JButton send = new JButton("Send usage event");
        send.addActionListener(e -> events.handle(Map.of("type", "info", "message", "button pressed")));
        JPanel buttons = new JPanel();
        buttons.add(send);
        frame.add(infoPanel, BorderLayout.NORTH);
        frame.add(buttons, BorderLayout.SOUTH);
        frame.setSize(700, 300);
        frame.setVisible(true);

        // The host's error window, as it shows after an error; it closes once a report is submitted.
        JFrame errorWindow = new JFrame("Error");
        JPanel errorButtons = new JPanel();
        adm.errorHandlerButtons(log, errorWindow).forEach(errorButtons::add);
        errorWindow.add(errorButtons);
        errorWindow.pack();
        errorWindow.setLocation(frame.getX(), frame.getY() + frame.getHeight());
        errorWindow.setVisible(true);
    }
}
