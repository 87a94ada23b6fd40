/*
 * Runs a one-shot context-help mode: every open window and all its descendants get a help cursor,
 * the next left click is grabbed, and the help of the clicked component or its nearest ancestor is
 * shown. Topics and resolvers are stored as Swing client properties under private keys. Previous
 * cursors are kept in a map and put back after a click or a cancel.
 */
package no.torteno.tools.help;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import no.torteno.tools.ui.Dialogs;

import org.jetbrains.annotations.Nullable;

/**
 * Provides the functionality that displays context sensitive help on mouse click.
 */
public class ContextHelp {

    /**
     * Fresh Object instances as keys cannot collide with any other client property key.
     */
    private static final Object HELP_TOPIC_KEY = new Object();
    private static final Object HELP_RESOLVER_KEY = new Object();

    private ContextHelp() {
    }

    /**
     * Associates the given help topic with the component.
     */
    @SuppressWarnings("unused")
    public static void setHelpTopic(JComponent component, HelpTopic helpTopic) {
        component.putClientProperty(HELP_TOPIC_KEY, helpTopic);
    }

    /**
     * Associates the given help resolver with the component. A resolver takes
     * precedence over a help topic on the same component.
     */
    @SuppressWarnings("unused")
    public static void setHelpResolver(JComponent component, MouseHelpResolver helpResolver) {
        component.putClientProperty(HELP_RESOLVER_KEY, helpResolver);
    }

    public static void showContextHelp() {
        Cursor cursor = Dialogs.createCursor("no/torteno/tools/resources/images/cursors", "ContextSensitiveHelp", new Point(2, 1));

        Map<Component, Cursor> oldCursors = new HashMap<>();
        for (Window w : Window.getWindows()) {
            applyCursorRecursive(w, cursor, oldCursors);
        }
        // Blocks until a left click arrives, or returns null on ESC or CANCEL; cursors are
        // restored in both cases.
        MouseEvent e = new ClickGrabber().waitForClick();
        if (e != null) {
            Object source = e.getSource();
            if (source instanceof Component component) {
                // The event's coordinates are relative to its source, so the deepest component
                // under that point is searched within the source.
                Component c = SwingUtilities.getDeepestComponentAt(component,
                        e.getX(), e.getY());
                HelpTopic helpTopic = findHelpTarget(c, e);
                if (helpTopic != null) {
                    helpTopic.show();
                }
            }
        }
        oldCursors.forEach(Component::setCursor);
    }

    private static void applyCursorRecursive(Component c, Cursor cursor, Map<Component, Cursor> oldCursors) {
        Cursor oldCursor = c.getCursor();
        // Identity comparison: components already showing this cursor are neither changed nor
        // recorded, so the later restore leaves them alone.
        if (oldCursor != cursor) {
            oldCursors.put(c, oldCursor);
            c.setCursor(cursor);
        }
        if (c instanceof Container) {
            for (int i = 0; i < ((Container) c).getComponentCount(); i++) {
                applyCursorRecursive(((Container) c).getComponent(i), cursor, oldCursors);
            }
        }
    }

    @Nullable
    private static HelpTopic findHelpTarget(Component c, MouseEvent e) {
        // Walks up the parent chain; a resolver wins over a topic on the same component, and the
        // first component with either ends the search even if its resolver returns null.
        while (c != null) {
            if (c instanceof JComponent) {
                JComponent jc = (JComponent) c;
                Object helpResolver = jc.getClientProperty(HELP_RESOLVER_KEY);
                if (helpResolver instanceof MouseHelpResolver) {
                    return ((MouseHelpResolver) helpResolver).resolve(e);
                }
                Object helpTopic = jc.getClientProperty(HELP_TOPIC_KEY);
                if (helpTopic instanceof HelpTopic) {
                    return (HelpTopic) helpTopic;
                }
            }
            c = c.getParent();
        }
        return null;
    }

}
