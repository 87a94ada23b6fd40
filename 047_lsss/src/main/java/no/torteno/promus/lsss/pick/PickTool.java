/*
 * Places a square selection box over a view. Mouse points set the box center in normalized view
 * coordinates, and nudge resizes the box. activate and deactivate add or remove the box as an
 * overlay and switch the pick cursor on or off.
 */
package no.torteno.promus.lsss.pick;

import java.awt.Cursor;
import java.awt.Point;
import java.util.List;

import no.torteno.lsss.gui.Cursors;
import no.torteno.promus.model.ProfileCalculator;
import no.torteno.tools.math.vector.Position;

/**
 * Tool for placing a square selection box in the view
 */
public class PickTool {
    final ProfileCalculator viewport = new ProfileCalculator();
    private final SelectionBox selection;

    /**
     * Returns the world coordinates for the selection box at the correct depth
     */
    public List<Position> getSelectionPoints() {
        return selection.getCorners();
    }

    public void updateFromPoint(Point point) {
        float width = viewport.getView().getWidth();
        float height = viewport.getView().getHeight();
        // Maps pixels to -0.5..0.5 with y flipped so up is positive; point (200, 150) in a 400×300
        // view gives (0, 0).
        float x = (float) point.getX() / width - 0.5f;
        float y = -((float) point.getY() / height - 0.5f);
        selection.setCenter(x, y);
    }

    public void nudge(int amount) {
        // moveBy grows or shrinks the box rather than shifting it.
        selection.moveBy(amount);
    }

    public void activate() {
        viewport.getView().getCanvas().setCursor(Cursors.PICK);
        // The contains check keeps repeated activation from adding a second copy; index 0 puts the
        // box first among the overlays.
        if (!viewport.getView().getOverlays().contains(selection)) {
            viewport.getView().getOverlays().add(0, selection);
        }
    }

    public void deactivate() {
        viewport.getView().getCanvas().setCursor(Cursor.getDefaultCursor());
        viewport.getView().removeOverlay(selection);
    }

    public PickTool() {
        this.selection = new SelectionBox(this);
    }

    public ProfileCalculator getViewport() {
        return viewport;
    }
}
