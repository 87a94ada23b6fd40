/*
 * Draws a red cross on the map at the screen point of the ping the PROMBE ping tracker points at,
 * and nothing while that ping or its position is missing. describe makes the layer's invalidator
 * fire on view changes and on selection changes, so createTarget runs again after either.
 * createTarget projects the position once, and the painter it returns draws around that fixed
 * screen point.
 */
package no.torteno.prombe.lsss.gui.map;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.List;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.gui.layer.base.BaseLayer;
import no.torteno.lsss.gui.map.MapModule;
import no.torteno.lsss.ui.Painter;
import no.torteno.prombe.lsss.PrombeApp;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.tools.event.DependencyEmitter;
import no.torteno.tools.geo.GeoPoint;

/**
 * Marks the position of the selected PROMBE ping with a cross; nothing while no ping with a position is selected.
 */
public final class PrombeSelectedPingMapOverlay extends BaseLayer {

    /**
     * Half the arm length in screen units: each stroke runs from -SIZE to +SIZE around the point,
     * so the cross spans 12 by 12.
     */
    private static final double SIZE = 6;

    private final PrombeEngine engine;

    public PrombeSelectedPingMapOverlay(PrombeApp app, OverlayContext<?> context, MapModule parent) {
        super(context, parent);
        engine = app.getEngine();
    }

    @Override
    protected void describe(DependencyEmitter emitter) {
        // The view changes are needed because the screen point is computed in createTarget and not
        // in paint; without them a pan or zoom would leave the cross at its old place.
        emitter.register(getInvalidator(), List.of(getView().getViewChanges(), engine.getPingTracker().getSelection()));
    }

    @Override
    protected Painter createTarget() {
        PingIndex ping = engine.getPingTracker().getCurrentPosition();
        GeoPoint position = ping == null ? null : ping.getGeographicalPosition();
        if (position == null) {
            return emptyTarget;
        }
        // Projected once here and captured by the painter below.
        Point2D p = getView().getProjection().toScreen(position);
        return new Painter() {
            @Override
            public void paint(Graphics2D g) {
                g.setColor(Color.RED);
                g.setStroke(new BasicStroke(2f));
                // The two diagonals through the point. Example: point (100, 50) gives the lines
                // (94, 44) to (106, 56) and (94, 56) to (106, 44).
                g.draw(new Line2D.Double(p.getX() - SIZE, p.getY() - SIZE, p.getX() + SIZE, p.getY() + SIZE));
                g.draw(new Line2D.Double(p.getX() - SIZE, p.getY() + SIZE, p.getX() + SIZE, p.getY() - SIZE));
            }
        };
    }
}
