/*
 * Draws the engine's schools on the map as small circles, filled red when selected and light cyan
 * otherwise, each with a black outline. describe makes the layer rebuild whenever the view, the
 * school registry or the selection changes. createTarget then projects each school's location to
 * the screen and builds a painter over the collected circles. Schools whose location has a NaN
 * coordinate are skipped, and when none remain the shared empty target is returned.
 */
package no.torteno.prombe.lsss.gui.map;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.gui.layer.base.BaseLayer;
import no.torteno.lsss.gui.map.MapModule;
import no.torteno.lsss.ui.Painter;
import no.torteno.prombe.lsss.PrombeApp;
import no.torteno.prombe.lsss.config.PrombeColors;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.tools.event.DependencyEmitter;
import no.torteno.tools.geo.GeoPoint;

/**
 * Marks each PROMBE school at its computed position with a circle; schools not yet computed have no position and no
 * mark.
 */
public final class PrombeSchoolMarkerMapOverlay extends BaseLayer {

    /**
     * The radius is in screen units, so each mark is 8 units across.
     */
    private static final double RADIUS = 4;

    private final PrombeEngine engine;

    public PrombeSchoolMarkerMapOverlay(PrombeApp app, OverlayContext<?> context, MapModule parent) {
        super(context, parent);
        engine = app.getEngine();
    }

    @Override
    protected void describe(DependencyEmitter emitter) {
        emitter.register(getInvalidator(), List.of(getView().getViewChanges(),
                engine.getSchoolRegistry().getChangeSignal(), engine.getSelection().getChangeSignal()));
    }

    @Override
    protected Painter createTarget() {
        // marks and selected are parallel lists: entry i of one belongs to entry i of the other.
        List<Ellipse2D> marks = new ArrayList<>();
        List<Boolean> selected = new ArrayList<>();
        for (School school : engine.getSchoolRegistry().getSchools()) {
            GeoPoint location = school.getParameterResult().values.location;
            if (Double.isNaN(location.getLongitude()) || Double.isNaN(location.getLatitude())) {
                continue;
            }
            Point2D p = getView().getProjection().toScreen(location);
            marks.add(new Ellipse2D.Double(p.getX() - RADIUS, p.getY() - RADIUS, 2 * RADIUS, 2 * RADIUS));
            // The selection is read once here; a later change does not alter this painter but
            // triggers a rebuild through describe.
            selected.add(engine.getSelection().getSchools().contains(school));
        }
        if (marks.isEmpty()) {
            return emptyTarget;
        }
        return new Painter() {
            @Override
            public void paint(Graphics2D g) {
                for (int i = 0; i < marks.size(); i++) {
                    // Each mark is filled first and then outlined, so the black edge is drawn over
                    // the fill.
                    g.setColor(selected.get(i) ? Color.RED : PrombeColors.LIGHT_CYAN);
                    g.fill(marks.get(i));
                    g.setColor(Color.BLACK);
                    g.draw(marks.get(i));
                }
            }
        };
    }
}
