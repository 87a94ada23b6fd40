/*
 * Collects static helpers used across the user interface. One group moves work onto the event
 * thread and waits for results, another builds or tests Java2D paths and shapes, and the rest set
 * up windows, menus, text components, cursors and key bindings. The helpers share no state; each
 * works only on the objects it is given.
 */
package no.torteno.tools.ui;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

import no.torteno.tools.Resources;
import no.torteno.tools.progress.HoverTarget;

import org.jetbrains.annotations.Nullable;

/**
 * Small helpers for dialogs, windows, menus and the event thread.
 */
public class Dialogs {

    /**
     * A one-pixel solid stroke with BasicStroke's default caps and joins.
     */
    public static final BasicStroke DEFAULT_STROKE = new BasicStroke(1f);

    private Dialogs() {
    }

    /**
     * Runs r at once when called on the event thread, else queues it there.
     */
    public static void runOnEdt(Runnable r) {
        // On the event thread r runs before this returns; from other threads it runs later, in
        // queue order.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    /**
     * Runs r on the event thread and returns when it is done. An exception thrown by r is
     * rethrown here.
     */
    public static void invokeAndWait(Runnable r) {
        // SwingUtilities.invokeAndWait refuses to run on the event thread, so that case runs r
        // directly.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it, then reports the
            // interruption unchecked.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // Unwraps so the caller sees r's own exception or error rather than the wrapper; any
            // other cause is wrapped unchecked.
            if (e.getCause() instanceof RuntimeException runtimeException) {
                throw runtimeException;
            }
            if (e.getCause() instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException(e.getCause());
        }
    }

    /**
     * Computes a value on the event thread, such as a dialog's answer, and returns it when done.
     */
    public static <T> T call(Supplier<T> task) {
        // The reference carries the result out of the event thread; if task throws, the exception
        // propagates and nothing is returned.
        AtomicReference<T> result = new AtomicReference<>();
        invokeAndWait(() -> result.set(task.get()));
        return result.get();
    }

    /** Starts a new sub-path of the path at the point. */
    public static void moveTo(Path2D path, Point2D point) {
        path.moveTo(point.getX(), point.getY());
    }

    /** Draws a line of the path to the point. */
    public static void lineTo(Path2D path, Point2D point) {
        path.lineTo(point.getX(), point.getY());
    }

    /** Appends the rectangle between two corners to a path as a closed sub-path. */
    public static void appendRectangle(Path2D path, double x0, double y0, double x1, double y1) {
        path.moveTo(x0, y0);
        path.lineTo(x1, y0);
        path.lineTo(x1, y1);
        path.lineTo(x0, y1);
        path.closePath();
    }

    /** Whether a line of the shape's outline passes through the box (the inside of the shape does not count). */
    public static boolean outlineIntersects(Shape shape, Rectangle2D box) {
        double[] c = new double[6];
        double x = 0, y = 0, startX = 0, startY = 0;
        // A flatness of 0.5 turns curves into line segments, so only move, line and close segments
        // arrive here. A box lying wholly inside the shape touches no edge and gives false: for a
        // 0 to 10 square, a box at (4,4) sized 2 misses, while one at (9,4) crosses the edge x =
        // 10.
        for (PathIterator it = shape.getPathIterator(null, 0.5); !it.isDone(); it.next()) {
            int type = it.currentSegment(c);
            if (type == PathIterator.SEG_MOVETO) {
                x = startX = c[0];
                y = startY = c[1];
                // A sub-path's start point inside the box counts, even when the sub-path has no
                // segments.
                if (box.contains(x, y)) {
                    return true;
                }
            } else {
                // A close segment has no coordinates; its line runs back to the start of the
                // sub-path.
                double nx = type == PathIterator.SEG_CLOSE ? startX : c[0];
                double ny = type == PathIterator.SEG_CLOSE ? startY : c[1];
                if (box.intersectsLine(x, y, nx, ny)) {
                    return true;
                }
                x = nx;
                y = ny;
            }
        }
        return false;
    }

    /** Sets the ellipse to the circle of the given radius around a point. */
    public static void setCircle(Ellipse2D circle, Point2D centre, double radius) {
        // The frame is the circle's bounding square: radius 3 around (10,10) gives a frame at
        // (7,7) sized 6 by 6.
        circle.setFrame(centre.getX() - radius, centre.getY() - radius, 2 * radius, 2 * radius);
    }

    /** Shows the component as the container's only content. */
    public static void setContent(Container container, Component content) {
        container.removeAll();
        container.add(content);
        // revalidate lays out the new content, and repaint clears what the old content drew.
        container.revalidate();
        container.repaint();
    }

    public static void showError(@Nullable Component parent, String message, Throwable error) {
        // With no message, toString supplies the exception's class name instead.
        String detail = error.getMessage() != null ? error.getMessage() : error.toString();
        JOptionPane.showMessageDialog(parent, message + "\n" + detail, "Error", JOptionPane.ERROR_MESSAGE);
    }

    public static void openBrowser(URI uri, @Nullable Component parent) {
        try {
            if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                // Thrown so that a missing browser takes the same error-dialog path as a failed
                // browse.
                throw new IOException("No browser available");
            }
            Desktop.getDesktop().browse(uri);
        } catch (IOException | UnsupportedOperationException e) {
            showError(parent, "Error opening " + uri, e);
        }
    }

    /**
     * A non-editable, see-through text area holding the message, line breaks kept.
     */
    public static JComponent createTextComponent(String text) {
        JTextArea area = new JTextArea(text);
        area.setEditable(false);
        // Not opaque, so the parent's background shows through and the text looks like a label.
        area.setOpaque(false);
        area.setFont(UIManager.getFont("Label.font"));
        return area;
    }

    /**
     * Stretchy space that takes up what is left along a box.
     */
    public static Component createSpacer() {
        return Box.createGlue();
    }

    /**
     * The width of a split pane divider in the current look and feel.
     */
    public static int dividerSize() {
        // UIManager.getInt gives 0 when the look and feel defines no such value.
        return UIManager.getInt("SplitPane.dividerSize");
    }

    /**
     * Sets each side of the size that is above zero; the other side keeps its size.
     */
    public static void applySize(Window window, Dimension size) {
        // Example: a size of 800 by 0 on a 640 by 480 window gives 800 by 480.
        int width = size.width > 0 ? size.width : window.getWidth();
        int height = size.height > 0 ? size.height : window.getHeight();
        window.setSize(width, height);
    }

    /**
     * A window that is hidden or iconified, whose bounds are not where the user left it.
     */
    public static boolean isTransient(Window window) {
        if (!window.isShowing()) {
            return true;
        }
        // Only frames can be iconified; a showing dialog is never transient.
        return window instanceof Frame frame && (frame.getExtendedState() & Frame.ICONIFIED) != 0;
    }

    /**
     * Sets the bounds; a window that would lie on no screen is centred on the main screen.
     */
    public static void setBounds(Window window, int x, int y, int width, int height) {
        window.setBounds(x, y, width, height);
        // Screen devices cannot be listed in a headless environment, so the bounds are kept as
        // given.
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        Rectangle bounds = window.getBounds();
        for (var device : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
            // Overlapping any screen even partly is enough to leave the window where it is.
            if (device.getDefaultConfiguration().getBounds().intersects(bounds)) {
                return;
            }
        }
        // Centring on the screen keeps the window's size.
        window.setLocationRelativeTo(null);
    }

    /**
     * Loads the cursor image dir/name.png from the classpath.
     */
    public static Cursor createCursor(String dir, String name, Point hotSpot) {
        String path = dir + "/" + name + ".png";
        try {
            // A read failure becomes an unchecked exception naming the resource path; the hot spot
            // is relative to the image's top left corner.
            Image image = ImageIO.read(Resources.findResource(path));
            return Toolkit.getDefaultToolkit().createCustomCursor(image, hotSpot, name);
        } catch (IOException e) {
            throw new IllegalArgumentException("Error reading resource: " + path, e);
        }
    }

    /**
     * Pressing the key anywhere in the button's window clicks the button.
     */
    public static void registerKeyStroke(AbstractButton button, KeyStroke keyStroke) {
        // The action key includes the keystroke, so several keystrokes on one button do not
        // overwrite each other, and registering the same keystroke again replaces its earlier
        // binding.
        Object key = "click:" + keyStroke;
        // WHEN_IN_FOCUSED_WINDOW fires when focus is anywhere in the button's window, not only on
        // the button.
        button.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, key);
        button.getActionMap().put(key, new ButtonClickAction(button));
    }

    /**
     * The menu is filled by populate each time it opens and emptied when it closes.
     */
    public static void populateOnOpen(JMenu menu, Runnable populate) {
        menu.addMenuListener(new MenuRunnableListener(populate, menu));
    }

    /**
     * Keeps the target's point at the pointer while it is over the component, dragging included, and empty
     * while it is away.
     */
    public static void trackMousePosition(HoverTarget target, Component component) {
        // One adapter serves both listener kinds, since entering and leaving arrive as mouse
        // events while moves and drags arrive as motion events.
        HoverAdapter adapter = new HoverAdapter(target);
        component.addMouseListener(adapter);
        component.addMouseMotionListener(adapter);
    }

    /** The empty border around the content of a dialog. */
    public static final Border DEFAULT_MARGIN = BorderFactory.createEmptyBorder(10, 10, 10, 10);

    /**
     * The window holding the component; for a menu item, the window of the menu's invoker. Null for none.
     */
    @Nullable
    public static Window windowForComponent(@Nullable Component component) {
        Component c = component;
        while (c != null && !(c instanceof Window)) {
            // A popup menu's parent chain does not lead to the window of the menu that opened it,
            // so the walk goes through the invoker: item, popup, menu, menu bar, then the frame.
            c = c instanceof JPopupMenu popup ? popup.getInvoker() : c.getParent();
        }
        return (Window) c;
    }

    /**
     * Asks with one button per option and returns the index of the chosen one, or -1 when the dialog is
     * closed without a choice.
     */
    public static int showOptionDialog(@Nullable Component parent, String title, String message, String[] options) {
        // options needs at least one entry, since options[0] becomes the default button.
        return JOptionPane.showOptionDialog(parent, message, title, JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
    }

    /** A read-only HTML pane that looks like a label: the label's font and background, no border. */
    public static JTextPane labelLikeHtmlTextPane(String html) {
        // The label is created only to read the look and feel's label font.
        JLabel label = new JLabel();
        JTextPane pane = new JTextPane();
        pane.setContentType("text/html");
        // Makes the HTML use the pane's font set below rather than the HTML default font.
        pane.putClientProperty(JTextPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        pane.setFont(label.getFont());
        pane.setText(html);
        pane.setEditable(false);
        pane.setOpaque(false);
        pane.setBorder(null);
        return pane;
    }

    /** Removes the component from its parent and lays the parent out again. */
    public static void detachFromParent(Component component) {
        // A component with no parent is left alone.
        Container parent = component.getParent();
        if (parent != null) {
            parent.remove(component);
            parent.revalidate();
            parent.repaint();
        }
    }

    /**
     * The component's children, their children and so on, each before its own children; not the component itself.
     */
    public static Stream<Component> descendants(Component component) {
        // Components that are not containers have no children and yield an empty stream.
        if (!(component instanceof Container container)) {
            return Stream.empty();
        }
        // Each child comes before its own subtree: a panel holding a button and a subpanel with a
        // label yields button, subpanel, label.
        return Arrays.stream(container.getComponents()).flatMap(c -> Stream.concat(Stream.of(c), descendants(c)));
    }
}
