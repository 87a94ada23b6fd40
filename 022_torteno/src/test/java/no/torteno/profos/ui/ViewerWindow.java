/*
 * Drives the viewer's main window from tests. open starts the shared session on the test thread,
 * then builds the frame on the event thread through its no-argument constructor, and wraps the
 * result. The other helpers work on that frame. call and load run frame methods by reflection on
 * the event thread. awaitFrame and awaitDialog poll until the playback model has caught up or a
 * dialog shows. find walks the component tree, and press clicks dialog buttons. A test opens,
 * works, then calls close. clearPreferences empties the stored standalone node so earlier runs
 * leave nothing behind.
 */
package no.torteno.profos.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.prefs.BackingStoreException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import no.torteno.playback.PlaybackModel;
import no.torteno.profos.prefs.ProfosPreferences;

/**
 * The viewer's window for the tests. The program starts behind the licence gate (main waits in
 * LicenseManager.requireLicense, which no licence here passes); the tests begin behind it: they build the window
 * as main does once the gate has returned.
 */
final class ViewerWindow {

    /** Two folders of SH80 pings, 3 and 2 (a folder is searched one level deep). */
    static final Path[] SH80 = {Path.of("stubs/data/profos/sh80/a"), Path.of("stubs/data/profos/sh80/b")};
    /**
     * A single file, unlike the SH80 folders, and passed to load as it stands.
     */
    static final Path NETCDF = Path.of("stubs/data/profos/netcdf/survey.nc");

    /**
     * Set once by open; every instance method reaches the workspace, model and Swing frame through
     * it.
     */
    final MainFrame frame;

    private ViewerWindow(MainFrame frame) {
        this.frame = frame;
    }

    /** Starts the session and builds the window on the event thread, as main does after the licence gate. */
    static ViewerWindow open() throws Exception {
        // The static session is started before the frame exists, on the calling thread and not on
        // the event thread.
        MainFrame.session.start();
        AtomicReference<MainFrame> built = new AtomicReference<>();
        // invokeAndWait blocks until the constructor has run, so built holds the frame when it
        // returns. A reflective failure is wrapped in IllegalStateException, which invokeAndWait
        // rethrows inside an InvocationTargetException.
        SwingUtilities.invokeAndWait(() -> {
            try {
                var constructor = MainFrame.class.getDeclaredConstructor();
                // setAccessible lets the test reach the constructor whatever its access modifier.
                constructor.setAccessible(true);
                built.set(constructor.newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        return new ViewerWindow(built.get());
    }

    PlaybackModel model() {
        // Always read afresh through the workspace, so a model the workspace swaps in is seen on
        // the next call.
        return frame.getWorkspace().getModel();
    }

    /** Loads files the way File > Open Files..., a drop and --open-last do, and waits for the first frame. */
    void load(Path... paths) throws Exception {
        // The paths go as one List argument, so call looks for a loadFiles that takes exactly one
        // parameter.
        call("loadFiles", List.of(paths));
        // Without this wait, a test could read the model before the layer for the new frame
        // exists.
        awaitFrame();
    }

    void call(String method, Object... args) throws Exception {
        // The method is chosen by name and parameter count only, so the arguments must already fit
        // that method's parameter types.
        Method match = null;
        for (Method candidate : MainFrame.class.getDeclaredMethods()) {
            if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length) {
                match = candidate;
            }
        }
        Method found = match;
        found.setAccessible(true);
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                // Static methods get a null receiver, and others run on the frame; args is passed
                // on as the varargs array.
                found.invoke(java.lang.reflect.Modifier.isStatic(found.getModifiers()) ? null : frame, args);
            } catch (ReflectiveOperationException e) {
                // An exception thrown by the method arrives as an InvocationTargetException. It is
                // kept here and rethrown on the test thread once invokeAndWait has returned.
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
    }

    /** Waits until the current frame's pings are loaded and shown. */
    void awaitFrame() throws Exception {
        // The poll gives up after 20 seconds.
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            // An empty task on the event thread returns only after every event queued before it
            // has run, so pending work is handled before the model is read.
            SwingUtilities.invokeAndWait(() -> { });
            PlaybackModel model = model();
            // Done when there is no current frame at all, or when a layer exists and was made for
            // the current frame. While the layer still belongs to another frame, the loop sleeps
            // 50 ms and tries again. The && binds tighter than the ||.
            if (model.getCurrentFrame() == null || model.getCurrentLayer() != null
                    && model.getCurrentFrame().equals(model.getCurrentLayerFrame())) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no frame loaded");
    }

    /** The components of the window of a type that pass the test. */
    <T extends Component> List<T> find(Class<T> type, Predicate<T> test) {
        // Starts at the frame's root pane, so everything in its component tree is searched.
        return find(frame.getFrame().getRootPane(), type, test);
    }

    /**
     * The search is depth-first, and a parent comes before its children, so the list follows the
     * tree's component order.
     */
    static <T extends Component> List<T> find(Container root, Class<T> type, Predicate<T> test) {
        List<T> found = new ArrayList<>();
        collect(root, type, test, found);
        return found;
    }

    /** Waits for a showing dialog whose title passes the test. */
    static JDialog awaitDialog(Predicate<String> title) throws InterruptedException {
        // Polls every 50 ms for up to 10 seconds from the calling thread, and returns the first
        // matching dialog in Window.getWindows order.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                // getWindows can still list dialogs that are hidden or disposed; isShowing skips
                // them.
                if (w instanceof JDialog d && d.isShowing() && title.test(d.getTitle())) {
                    return d;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog");
    }

    /** Clicks the button of the dialog with the text. */
    static void press(JDialog dialog, String text) throws Exception {
        // getFirst throws NoSuchElementException when no button in the dialog has exactly this
        // text.
        JButton button = find(dialog.getRootPane(), JButton.class, b -> text.equals(b.getText())).getFirst();
        // doClick runs on the event thread, where the button's listeners expect to run.
        SwingUtilities.invokeAndWait(button::doClick);
        // The code after the modal dialog runs once its loop has ended.
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static <T extends Component> void collect(Component c, Class<T> type, Predicate<T> test, List<T> found) {
        // isInstance also admits subclasses of type; the test only ever sees components already
        // cast to type.
        if (type.isInstance(c) && test.test(type.cast(c))) {
            found.add(type.cast(c));
        }
        // Every Swing component is a Container, so the walk descends through the whole tree, not
        // only through panels.
        if (c instanceof Container container) {
            for (Component child : container.getComponents()) {
                collect(child, type, test, found);
            }
        }
    }

    void close() throws Exception {
        // shutdown runs on the event thread and is awaited, so the window is shut down before the
        // next test starts.
        SwingUtilities.invokeAndWait(frame::shutdown);
    }

    /** Forgets what earlier runs kept: files, folder, transducer and window geometry. */
    static void clearPreferences() throws BackingStoreException {
        // Preferences.clear removes the keys of this node only; child nodes under it are kept.
        ProfosPreferences.getNode("standalone").clear();
    }
}
