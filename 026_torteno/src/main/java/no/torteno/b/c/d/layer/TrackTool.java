/*
 * Draws each visible school as a straight arrow from the first to the last position of its track.
 * createLayer splits the registry's schools into unselected and selected sets and builds one path
 * per set with buildPath, which projects both ends and appends the shaft and a two-spike head. One
 * counter shared by both calls tracks how many arrows were drawn, and fewer than 1000 makes
 * TrackLayer use the bold stroke.
 */
package no.torteno.b.c.d.layer;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import no.torteno.lsss.gui.Renderable;
import no.torteno.lsss.gui.ViewContext;
import no.torteno.lsss.gui.map.MapView;
import no.torteno.lsss.gui.map.tool.MapTool;
import no.torteno.profos.feature.ProfosPlugin;
import no.torteno.profos.model.data.Attribute;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry2;
import no.torteno.profos.school.aspect.TrackPoint;
import no.torteno.profos.school.aspect.bounds.BoundsAspect;
import no.torteno.profos.school.aspect.position.PositionAspect;
import no.torteno.tools.MathUtil;
import no.torteno.tools.event.DependencyRegistry;
import no.torteno.tools.event.EventSource;
import no.torteno.tools.geo.GeoPosition;
import no.torteno.tools.geo.Projection;

/**
 * Draws each visible school's track as an arrow from its first to its last
 * position.
 *
 */
public class TrackTool extends MapTool {
    private final SchoolRegistry2 model;

    public TrackTool(
            ViewContext parent, 
            MapView view) {
        super(parent, view);
        model = ((ProfosPlugin) getPlugin(ProfosPlugin.class)).getFeatureService().getOmniGrow();
    }

    @Override
    protected void registerInputs(DependencyRegistry registry) {
        registry.register(getUpdateTarget(), new EventSource[]{
                getMapView().getChanges(),
                model.getChangeTracker(),
                model.getSelection().getChanges()
        });
    }

    @Override
    protected Renderable createLayer() {
        Set<School> selection = new HashSet<>(model.getSchools());
        Set<School> sel = model.getSelection().getSelected();
        // The schools are copied into a new set first, so removeAll leaves the registry's
        // collection alone; the copy ends up as all schools minus the selected ones.
        selection.removeAll(sel);

        AtomicInteger length = new AtomicInteger();
        Path2D others = buildPath(selection, length);
        Path2D selected = buildPath(sel, length);

        return new TrackLayer(this, others, selected, length.get() < 1000);
    }

    private Path2D buildPath(Set<School> schools,
            AtomicInteger length) {
        // guess the amount of space needed
        Path2D path = new Path2D.Float(Path2D.WIND_NON_ZERO, SIZE_SUPPLENT * schools.size());

        Projection projection = getMapView().getProjection();
        Rectangle2D viewport = getMapView().getVisibleBounds();
        for (School school : schools) {
            if (!school.getAspect(BoundsAspect.class).getBounds().intersects(viewport)) {
                continue;
            }
            NavigableMap<Attribute, TrackPoint> trail = school.getTrack().getPoints();

            // a school with a single position has no line to draw
            if (trail.size() <= 1) {
                continue;
            }

            GeoPosition from = locationOf(trail.firstEntry());
            GeoPosition to = locationOf(trail.lastEntry());

            Point2D startPoint = projection.project(from);
            Point2D endPoint = projection.project(to);
            path.moveTo(startPoint.getX(), startPoint.getY());
            path.lineTo(endPoint.getX(), endPoint.getY());

            // The vector from the tip back to the start; the spikes are this vector turned 45
            // degrees each way.
            double endX = startPoint.getX() - endPoint.getX();
            double endY = startPoint.getY() - endPoint.getY();

            double spike1X = endX + endY;
            double spike1Y = endY - endX;

            // Both spike vectors are √2 times the shaft's length, so one factor scales both to 20
            // px. Example: start (0,0) and end (100,0) give (-100,100) and (-100,-100), factor
            // 20/141.4, and spike ends near (85.9,14.1) and (85.9,-14.1).
            double scaling = SPIKE_LENGTH / MathUtil.hypot(spike1X, spike1Y);

            path.moveTo(endPoint.getX() + spike1X * scaling, endPoint.getY() + spike1Y * scaling);
            path.lineTo(endPoint.getX(), endPoint.getY());

            double spike2X = endX - endY;
            double spike2Y = endY + endX;

            path.lineTo(endPoint.getX() + spike2X * scaling, endPoint.getY() + spike2Y * scaling);

            // Counts only arrows actually appended, not schools skipped for the viewport or a
            // short track.
            length.incrementAndGet();
        }
        return path;
    }

    private static GeoPosition locationOf(Map.Entry<Attribute, TrackPoint> trail) {
        return trail.getValue().getAspect(PositionAspect.class).getPosition();
    }

    /**
     * The length of an arrowhead spike in pixels
     */
    private final static int SPIKE_LENGTH = 20;

    /**
     * Initial path capacity reserved per school
     */
    private final static int SIZE_SUPPLENT = 5;
}
