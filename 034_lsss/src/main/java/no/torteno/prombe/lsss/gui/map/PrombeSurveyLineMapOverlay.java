/*
 * Draws a polyline through the screen positions of the session's pings, in the order
 * getPingIndices returns them. describe reruns createTarget when the map view or the session
 * changes. createTarget builds the whole path in screen coordinates, so a pan or zoom rebuilds it
 * instead of moving it.
 */
package no.torteno.prombe.lsss.gui.map;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.List;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.gui.layer.base.BaseLayer;
import no.torteno.lsss.gui.map.MapModule;
import no.torteno.lsss.ui.Painter;
import no.torteno.prombe.lsss.PrombeApp;
import no.torteno.prombe.lsss.config.PrombeColors;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.tools.event.DependencyEmitter;
import no.torteno.tools.geo.GeoPoint;

/**
 * Draws the ship track of the PROMBE pings: a line through the positions of the pings that have one.
 */
public final class PrombeSurveyLineMapOverlay extends BaseLayer {

    private final PrombeEngine engine;

    public PrombeSurveyLineMapOverlay(PrombeApp app, OverlayContext<?> context, MapModule parent) {
        super(context, parent);
        engine = app.getEngine();
    }

    @Override
    protected void describe(DependencyEmitter emitter) {
        emitter.register(getInvalidator(), List.of(getView().getViewChanges(), engine.getSession().getChanges()));
    }

    @Override
    protected Painter createTarget() {
        Path2D track = new Path2D.Double();
        // Pings without a position are skipped. A gap inside the track is bridged by a straight
        // segment from the last positioned ping to the next one.
        for (PingIndex ping : engine.getSession().getDataSet().getPingIndices()) {
            GeoPoint position = ping.getGeographicalPosition();
            if (position == null) {
                continue;
            }
            Point2D p = getView().getProjection().toScreen(position);
            // The path has no current point until the first moveTo, so the first positioned ping
            // starts the line and every later one extends it.
            if (track.getCurrentPoint() == null) {
                track.moveTo(p.getX(), p.getY());
            } else {
                track.lineTo(p.getX(), p.getY());
            }
        }
        // No positioned ping leaves the path empty, and the empty target is used. A single
        // positioned ping gives a path with only a moveTo, which draws no visible line.
        if (track.getCurrentPoint() == null) {
            return emptyTarget;
        }
        return new Painter() {
            @Override
            public void paint(Graphics2D g) {
                g.setColor(PrombeColors.LIGHT_CYAN);
                g.setStroke(new BasicStroke(2f));
                g.draw(track);
            }
        };
    }
}
