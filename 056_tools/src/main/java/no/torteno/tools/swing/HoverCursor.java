/*
 * Sets a hand or default cursor on the deepest component under the mouse pointer, searching the
 * program's showing windows in Window.getWindows order.
 */
package no.torteno.tools.swing;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GraphicsEnvironment;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * The cursor shown over a component that reacts to the pointer: a hand while hovering (ACTIVE), the default cursor
 * otherwise (INACTIVE). Applied to the component under the pointer.
 */
public enum HoverCursor {
    ACTIVE(Cursor.HAND_CURSOR),
    INACTIVE(Cursor.DEFAULT_CURSOR);

    private final int type;

    HoverCursor(int type) {
        this.type = type;
    }

    /**
     * Sets this cursor on the component under the pointer; nothing when the pointer is over none of this program's
     * windows (or there is no pointer, as when headless).
     */
    public void apply() {
        // Headless, there is no pointer to ask, so nothing is done.
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        PointerInfo pointer = MouseInfo.getPointerInfo();
        if (pointer == null) {
            return;
        }
        for (Window window : Window.getWindows()) {
            if (!window.isShowing()) {
                continue;
            }
            // A fresh copy per window, as the conversion changes the point in place.
            Point at = new Point(pointer.getLocation());
            SwingUtilities.convertPointFromScreen(at, window);
            // Null means the point lies outside this window, so the next one is tried; the first
            // window with a component there gets the cursor.
            Component under = SwingUtilities.getDeepestComponentAt(window, at.x, at.y);
            if (under != null) {
                under.setCursor(Cursor.getPredefinedCursor(type));
                return;
            }
        }
    }
}
