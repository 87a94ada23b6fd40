/*
 * Starts the local error, licence and update-information servers once per JVM on free ports and
 * sets the system properties that send requests to them. For the event server it only reserves a
 * port, and the tests start that server themselves. The class also provides polling helpers that
 * wait for a condition or a showing dialog, a recursive component search, and a click queued on
 * the event thread. Tests call start from @BeforeAll.
 */
package no.privenix.privenix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import no.torteno.tools.crypto.AppInfo;

import stubs.server.ErrorReportServer;
import stubs.server.LicenseServer;
import stubs.server.UpdateInfoServer;

/**
 * The stand-in servers of a test run, started once, with the admin layer's URLs pointed at them before
 * {@link ApiUrls} is loaded; and the waiting and window finding the tests share.
 */
final class StandIns {

    /** The application the tests run as; the information server offers it version 2.0. */
    static final AppInfo APP = new AppInfo("TESTAPP", "Test application", "TESTAPP", "1.0", null, "testapp", "testapp");

    /**
     * This stays null until start has run, and start uses it as its run-once flag.
     */
    static ErrorReportServer errors;
    static LicenseServer licences;
    /** The event server is started and stopped by the tests, always on this port. */
    static int eventPort;

    private StandIns() {
    }

    /**
     * synchronized so that two test classes calling start at the same time cannot start the
     * servers twice.
     */
    static synchronized void start() {
        if (errors != null) {
            return;
        }
        try {
            // Port 0 lets each server take a free port; their URLs are read back below.
            errors = new ErrorReportServer(0, null);
            licences = LicenseServer.start(0);
            Properties settings = new Properties();
            // The information server reports 2.0 for testapp, which is newer than APP's 1.0, so
            // update checks find an update.
            settings.setProperty("testapp.version", "2.0");
            settings.setProperty("testapp.downloadUrl", "http://localhost/download/testapp");
            UpdateInfoServer info = new UpdateInfoServer(0, settings);
            // The socket is opened only to learn a free port and is closed at once, so the tests
            // can start the event server on that port.
            try (ServerSocket socket = new ServerSocket(0)) {
                eventPort = socket.getLocalPort();
            }
            System.setProperty("no.privenix.errorUrl", errors.url());
            // /access is appended here, which is the path LicenseDialogTest expects the licence
            // server to receive.
            System.setProperty("no.privenix.licenseUrl", licences.url() + "/access");
            System.setProperty("no.privenix.infoUrl", info.url());
            System.setProperty("no.privenix.eventUrl", "http://localhost:" + eventPort + "/app/rest/event");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Waits up to ten seconds for the value to be there (non-null and not false). */
    static <T> T await(Callable<T> value) throws Exception {
        // This polls every 50 ms for up to 10 s. An exception thrown by the callable propagates at
        // once and is not retried.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            T v = value.call();
            // Boolean.FALSE counts as not ready, so a Callable<Boolean> condition works the same
            // way as one that returns an object or null.
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            Thread.sleep(50);
        }
    }

    /** Waits for a showing dialog with the given title. */
    static JDialog awaitDialog(String title) throws Exception {
        return await(() -> {
            for (Window w : Window.getWindows()) {
                // Window.getWindows can list windows that are not showing, hence the isShowing
                // check; the first showing match is returned.
                if (w instanceof JDialog d && d.isShowing() && title.equals(d.getTitle())) {
                    return d;
                }
            }
            return null;
        });
    }

    /** Waits for a showing dialog whose message starts with the given text. */
    static JDialog awaitMessage(String start) throws Exception {
        return await(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog d && d.isShowing()
                        && !find(d, JOptionPane.class, p -> String.valueOf(p.getMessage()).startsWith(start)).isEmpty()) {
                    return d;
                }
            }
            return null;
        });
    }

    /** The components of the given type within the container, in order. */
    static <T extends Component> List<T> find(Container container, Class<T> type, Predicate<T> filter) {
        List<T> found = new ArrayList<>();
        for (Component c : container.getComponents()) {
            // A match is added before the components inside it, so results come in depth-first
            // pre-order.
            if (type.isInstance(c) && filter.test(type.cast(c))) {
                found.add(type.cast(c));
            }
            // Every Swing component is a Container, so the search also descends into buttons and
            // panels.
            if (c instanceof Container inner) {
                found.addAll(find(inner, type, filter));
            }
        }
        return found;
    }

    /** The message of the option pane in the dialog. */
    static String message(JDialog dialog) {
        // With no option pane in the dialog, getFirst throws NoSuchElementException.
        return String.valueOf(find(dialog, JOptionPane.class, p -> true).getFirst().getMessage());
    }

    /** Clicks the visible button with the given text in the window, on the event thread, without waiting. */
    static void click(Container window, String text) {
        // isVisible leaves out hidden buttons that have the same text; with no match, getFirst
        // throws.
        AbstractButton button = find(window, AbstractButton.class, b -> text.equals(b.getText()) && b.isVisible()).getFirst();
        SwingUtilities.invokeLater(button::doClick);
    }
}
