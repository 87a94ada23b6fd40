/*
 * Wraps one component in a BorderLayout panel that implements Scrollable, so a scroll pane sizes
 * it to the viewport's width and lets only its height overflow into vertical scrolling. The static
 * wrap method is the only way to build one, since the constructor is private.
 */
package no.torteno.tools.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * A panel that, in a scroll pane, takes the viewport's width and scrolls only vertically.
 */
public final class VerticalScrollablePanel extends JPanel implements Scrollable {

    private VerticalScrollablePanel() {
        super(new BorderLayout());
    }

    /** The content in a panel that scrolls only vertically. */
    public static VerticalScrollablePanel wrap(JComponent content) {
        VerticalScrollablePanel panel = new VerticalScrollablePanel();
        // Added without a constraint, the content takes the layout's centre and so fills the whole
        // panel.
        panel.add(content);
        return panel;
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        // The scroll pane asks for the content's full preferred size, so a packed window shows it
        // whole when space allows.
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        // An arrow step moves 16 pixels in either orientation and direction.
        return 16;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        // A page step moves one full visible height, or one visible width when scrolling
        // horizontally.
        return orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // Tracking the width makes the viewport force the panel to its own width, so no horizontal
        // scroll bar is needed; height is not tracked, so the preferred height decides when the
        // vertical bar appears.
        return true;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }
}
