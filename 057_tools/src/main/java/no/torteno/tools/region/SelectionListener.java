/*
 * Turns a left-button drag into a zoom. A press starts the SelectionBox and each drag extends it.
 * On release the box is cleared, and if the drag was long enough both corners are turned into
 * world positions through the view's pick rays, and the view bounds are set to the x and y ranges
 * between them. While a selection exists, the arrow keys nudge its start corner by one pixel and
 * Escape cancels it. The box's package-visible fields are read directly.
 */
package no.torteno.tools.region;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import no.torteno.tools.gl.shader.OrthoView;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.range.FloatInterval;

/**
 * Handle zoom selection.
 */
public class SelectionListener extends MouseAdapter {
    /**
     * Distance in pixels; a release whose corners are closer than this is treated as a click and
     * leaves the view unchanged.
     */
    private static final double minDragDistance = 2;
    private final SelectionBox selection;
    private final OrthoView view;

    public SelectionListener(SelectionBox selection, OrthoView view) {
        this.selection = selection;
        this.view = view;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON1) {
            selection.begin(e.getPoint());
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Both corners are read before reset, which sets them to null.
        Point start = selection.start;
        Point end = selection.end;
        if (e.getButton() == MouseEvent.BUTTON1 && start != null && end != null) {
            // The box is cleared before the distance check, so it disappears even when the drag is
            // too short to zoom.
            selection.reset();
            if (end.distance(start) < minDragDistance) {
                return;
            }
            // The origin of each corner's pick ray serves as that corner's world position.
            Vector3 startWorld = view.pickRay(start).origin;
            Vector3 endWorld = view.pickRay(end).origin;
            // The drag may run in any direction, so the two corners are passed as an unordered
            // pair for each axis.
            FloatInterval xRange = FloatInterval.ofUnordered(startWorld.x, endWorld.x);
            FloatInterval yRange = FloatInterval.ofUnordered(startWorld.y, endWorld.y);
            view.setBounds(xRange, yRange);
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // Sets end for any button and even when no press began a selection; drawing and release
        // both ignore the box until start is also set.
        selection.extend(e.getPoint());
    }

    /**
     * Handle key press and return whether it was consumed.
     */
    public boolean handleKeyPress(KeyEvent e) {
        // Keys are handled only while a selection is started; returning false lets other handlers
        // take the event.
        if (selection.start == null) {
            return false;
        }
        switch (e.getKeyCode()) {
            case KeyEvent.VK_UP:
                // AWT screen y grows downward, so Up shifts by -1.
                selection.shift(0, -1);
                break;
            case KeyEvent.VK_DOWN:
                selection.shift(0, 1);
                break;
            case KeyEvent.VK_LEFT:
                selection.shift(-1, 0);
                break;
            case KeyEvent.VK_RIGHT:
                selection.shift(1, 0);
                break;
            case KeyEvent.VK_ESCAPE:
                selection.reset();
                break;
            // Any other key is reported as not consumed.
            default:
                return false;
        }
        return true;
    }
}
