/*
 * Lets the user drag a rectangle over the current ping and turns it into a selection. Mouse press
 * and drag keep start and end as event points and redraw the dashed overlay and the viewport from
 * them. Release, or selectRectangle, turns the two points into a rectangle and passes it with the
 * current ping to the subclass's applySelection. Subclasses can use buildRectMask to turn the
 * rectangle into cells and applyToSets to write the result into the registry's selection, adding
 * to it when Ctrl was held.
 */
package no.torteno.echo.view.export;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.torteno.profos.model.Ping;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.Cell;
import no.torteno.profos.model.TargetInfo;
import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.playback.GridMath;
import no.torteno.playback.PlaybackModel;
import no.torteno.omni.node.PingCanvas;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry;
import no.torteno.school.SchoolSet;
import no.torteno.echo.school.detection.MaskFilter;
import no.torteno.school.detection.SchoolGrower;
import no.torteno.tools.render.scene.SceneNode;
import no.torteno.tools.concurrent.CancelToken;
import org.jspecify.annotations.Nullable;

/**
 * Shared base for the map tools that select an area of the current ping by
 * dragging a rectangle.
 */
public abstract class RectangleSelectTool extends MapTool {

    /**
     * Built from the canvas so that, when drawn, it can convert its screen rectangle into ping
     * coordinates.
     */
    private final RectangleOverlay overlay = new RectangleOverlay(getCamera());

    /**
     * Drag corners in event coordinates; both are null when no drag is under way.
     */
    private @Nullable Point2D start;
    private @Nullable Point2D end;

    protected RectangleSelectTool(ViewContext context) {
        super(context);
    }

    public SceneNode getOverlay() {
        return overlay;
    }

    @Override
    public void setActive(boolean active) {
        // Deactivating hides the overlay but leaves the cursor and any drag state as they are.
        overlay.setEnabled(active);
        if (active) {
            applyCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
    }

    @Override
    public void mousePressed(MouseEvent event) {
        start = event.getPoint();
        // Setting end as well gives a zero-size rectangle at once, so the overlay shows from the
        // first click.
        end = start;
        updateOverlay();
    }

    @Override
    public void mouseDragged(MouseEvent event) {
        end = event.getPoint();
        updateOverlay();
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        // start is null after Escape, so a release that ends a cancelled drag selects nothing.
        if (start != null) {
            // Ctrl held at release makes the selection add to the current one instead of replacing
            // it.
            finishSelection((event.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) != 0);
        }
        start = null;
        end = null;
        updateOverlay();
    }

    /** Selects the given rectangle as if it had been dragged. */
    public void selectRectangle(Rectangle2D rect, boolean additive) {
        start = new Point2D.Double(rect.getMinX(), rect.getMinY());
        end = new Point2D.Double(rect.getMaxX(), rect.getMaxY());
        finishSelection(additive);
    }

    @Override
    public void keyTyped(KeyEvent event) {
        switch (event.getKeyChar()) {
            case KeyEvent.VK_ESCAPE:
                start = null;
                end = null;
                updateOverlay();
                break;
            default:
                break;
        }
    }

    /**
     * Hands the dragged rectangle to the subclass, or clears the current
     * selection when there is no rectangle or no current ping.
     */
    private void finishSelection(boolean additive) {
        Ping ping = getCamera().getCurrentPingNode();
        // With no ping or no rectangle only the schools of the selection are emptied; its picks
        // and frames are left as they are.
        if (ping == null || start == null || end == null) {
            getData().getSelection().replaceSchools(List.of());
            return;
        }
        Rectangle2D rect = new Rectangle2D.Double();
        // setFrameFromDiagonal orders the corners, so a drag from (50, 40) up to (10, 20) still
        // gives x 10, y 20, width 40, height 20.
        rect.setFrameFromDiagonal(start, end);
        applySelection(getData(), getCamera(), ping, rect, additive);
    }

    /** Carries out the tool's action for the selected rectangle. */
    protected abstract void applySelection(SchoolRegistry registry, PingCanvas canvas,
            Ping ping, Rectangle2D rect, boolean additive);

    /** Adds the given schools, picks and school frames to the current selection, or replaces it with them. */
    protected void applyToSets(Collection<School> schools, Collection<TargetInfo> pickings,
            Map<School, Set<DataEntry>> fractions, boolean additive) {
        SchoolSet selection = getData().getSelection();
        // Schools, picks and per-school frames are all handled the same way, so the three sets
        // stay in step.
        if (additive) {
            selection.addSchools(schools);
            selection.addEntries(pickings);
            selection.addTeachers(fractions);
        } else {
            selection.replaceSchools(schools);
            selection.replaceEntries(pickings);
            selection.replaceTeachers(fractions);
        }
    }

    /**
     * Builds a mask of the ping from the rectangle's four edges, extended with
     * what grows inside them from the cell under the rectangle's centre.
     */
    protected static MaskSet buildRectMask(PingCanvas canvas, Ping ping, Rectangle2D rect) {
        MaskSet mask = new MaskSet(ping);
        double[] bounds = {rect.getMinX(), rect.getMinY(), rect.getMaxX(), rect.getMaxY()};
        Point2D.Double topLeft = new java.awt.geom.Point2D.Double(bounds[0], bounds[1]);
        Point2D.Double topRight = new java.awt.geom.Point2D.Double(bounds[2], bounds[1]);
        Point2D.Double bottomRight = new java.awt.geom.Point2D.Double(bounds[2], bounds[3]);
        Point2D.Double bottomLeft = new java.awt.geom.Point2D.Double(bounds[0], bounds[3]);
        // Only the four edges are swept, each between two corners with width 1.0, and the last one
        // closes the loop back at topLeft.
        GridMath.fillSweptMask(canvas, mask, topLeft, topRight, 1.0);
        GridMath.fillSweptMask(canvas, mask, topRight, bottomRight, 1.0);
        GridMath.fillSweptMask(canvas, mask, bottomRight, bottomLeft, 1.0);
        GridMath.fillSweptMask(canvas, mask, bottomLeft, topLeft, 1.0);
        MaskFilter mode = new MaskFilter(ping.getEntry(), mask, false);
        // For the rectangle from (10, 20) to (50, 40) the centre is (30, 30).
        Point2D.Double centre = new java.awt.geom.Point2D.Double((bounds[0] + bounds[2]) / 2,
                (bounds[1] + bounds[3]) / 2);
        Cell seed = canvas.cellAt(centre);
        // When the centre falls on no cell, the mask is just the swept edges.
        if (seed != null) {
            PlaybackModel playback = canvas.getPlayback();
            // The grower gets a limit of 0 and the edge mask as its filter, with the centre cell
            // as its only seed.
            SchoolGrower grower = new SchoolGrower(0, mode, playback.getScene(),
                    playback.getTransducerSettings());
            grower.addPing(ping.getEntry(), seed);
            // A fresh CancelToken is never cancelled, so the grow runs to completion on the
            // calling thread.
            grower.grow(new CancelToken());
            // Only the grown mask for this ping's entry is merged back, and it may be absent if
            // nothing grew there.
            MaskSet grown = grower.collectMasks().getMask(ping.getEntry());
            if (grown != null) {
                mask.merge(grown);
            }
        }
        return mask;
    }

    private void updateOverlay() {
        Rectangle2D rect = null;
        if (start != null && end != null) {
            rect = new Rectangle2D.Double();
            rect.setFrameFromDiagonal(start, end);
        }
        overlay.setRect(rect);
        // The viewport follows the overlay and is cleared together with it when the drag ends.
        getContext().setViewport(rect);
    }
}
