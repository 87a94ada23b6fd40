/*
 * Marks the position of the cursor's selected ping on the map with a half-transparent circle, and
 * dragging moves the selection to the nearest ping on the track. createTarget rebuilds the circle
 * when the view or the cursor selection changes. It returns the empty target when no ping is
 * selected, when the ping has no geographic position, or when that position lies outside the
 * visible bounds. Drags go through the SeekLayer of the same view to find the nearest ping.
 */
package no.torteno.promus.lsss.overlay;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.util.List;
import java.util.function.Supplier;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.ui.Painter;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.gui.map.MapModule;
import no.torteno.lsss.gui.layer.base.BaseLayer;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.engine.core.DepthCursor;
import no.torteno.tools.event.DependencyEmitter;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.ui.Colors;
import no.torteno.tools.ui.Dialogs;

public final class CircleLayer extends BaseLayer {

    /**
     * The shared highlight colour at alpha 128 of 255, about half opaque; PathShape uses it as
     * well.
     */
    public static final Color HIGHLIGHT_COLOR = new Color(Colors.HIGHLIGHT.getRed(), Colors.HIGHLIGHT.getGreen(),
            Colors.HIGHLIGHT.getBlue(), 128);
    /**
     * The radius passed to Dialogs.setCircle around the projected point.
     */
    private static final float radius = 4;
    
    /**
     * The layer is looked up on each drag rather than kept.
     */
    private final Supplier<SeekLayer> picker = () -> getView().findLayer(SeekLayer.class);
    private final DepthCursor pointSource;

    public CircleLayer(final PromusPlugin plugin, final OverlayContext<?> view, final MapModule parent) {
        super(view, parent);
        
        PromusEngine engine = plugin.getEngine();
        this.pointSource = engine.getCursor();
    }

    @Override
    protected void describe(final DependencyEmitter registry) {
        registry.register(getInvalidator(), List.of(getView().getViewChanges(), this.pointSource.getSelected()));
    }

    @Override
    protected Painter createTarget() {
        final PingIndex current = this.pointSource.getCurrentValue();
        if (current == null) {
            return emptyTarget;
        }

        final GeoPoint point = current.getGeographicalPosition();
        if (point == null) {
            return emptyTarget;
        }
        // Visibility is tested in geographic coordinates before anything is projected.
        if (!getView().getVisibleBounds().contains(point.toPoint2D())) {
            return emptyTarget;
        }

        Ellipse2D.Float circle = new Ellipse2D.Float();
        Dialogs.setCircle(circle, getView().getProjection().toScreen(point), radius);
        return new CircleShape(this, circle);
    }
    
    @Override
    public void applyCursor() {
            setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
    }
    
    @Override
    public void handleDrag(final MouseEvent e) {
        // When SeekLayer has no ProfileShape target, the pick is null, and that null is passed to
        // select unchanged.
        final PingIndex point = this.picker.get().pickNearestValue(e.getPoint());
        this.pointSource.select(point);
    }
    
}
