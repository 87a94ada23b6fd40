/*
 * Marks each track position of the schools whose bounds touch the visible area. Every point of
 * such a school is projected and sorted into a selected or an other group by whether its time is
 * among that school's selected times, and points at the reader's current time are also collected
 * for circles. PingMarkerLayer turns the groups into paths and PointLayer paints them. The layer
 * is rebuilt on view, school, selection, deferred and time changes.
 */
package no.torteno.b.c.d.layer;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import no.torteno.lsss.gui.Renderable;
import no.torteno.lsss.gui.ViewContext;
import no.torteno.lsss.gui.map.MapView;
import no.torteno.lsss.gui.map.tool.MapTool;
import no.torteno.profos.feature.ProfosPlugin;
import no.torteno.profos.data.ProfosModule;
import no.torteno.profos.data.ProfosTimeIndex;
import no.torteno.profos.overlay.PingMarkerLayer;
import no.torteno.profos.model.data.Attribute;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry2;
import no.torteno.profos.school.aspect.bounds.BoundsAspect;
import no.torteno.profos.school.aspect.position.PositionAspect;
import no.torteno.tools.event.DependencyRegistry;
import no.torteno.tools.event.EventSource;
import no.torteno.tools.geo.GeoPosition;
import no.torteno.tools.geo.Projection;

/**
 * Marks every track position of the visible schools, the selected ones and
 * those at the current time in their own style.
 *
 */
public class PointTool extends MapTool {
    private final SchoolRegistry2 model;

    private final ProfosTimeIndex picker;

    public PointTool(
            ViewContext parent, 
            MapView view) {
        super(parent, view);
        ProfosModule profos = ((ProfosPlugin) getPlugin(ProfosPlugin.class)).getFeatureService();
        model = profos.getOmniGrow();
        picker = profos.getDataIndex();
    }

    @Override
    protected void registerInputs(DependencyRegistry registry) {
        registry.register(getUpdateTarget(), new EventSource[]{
                getMapView().getChanges(),
                model.getChangeTracker(),
                model.getSelection().getChanges(),
                model.getDeferredUpdates(),
                picker.getReader().getTimeChanges()
        });
    }

    @Override
    protected Renderable createLayer() {
        HashMap others = new HashMap<>();
        HashMap selected = new HashMap<>();
        ArrayList current = new ArrayList<>();
        Projection projection = getMapView().getProjection();
        Rectangle2D viewport = getMapView().getVisibleBounds();
        Attribute presentationTime = picker.getReader().getCurrentTime();
        for (School school : model.getSchools()) {
            // Schools whose bounds miss the viewport are skipped before any of their points are
            // projected.
            if (!school.getAspect(BoundsAspect.class).getBounds().intersects(viewport)) {
                continue;
            }
            // select the layer based on selection
            Set points = model.getSelection().getSelectedTimes(school);

            school.getTrack().getPoints().forEach((key, value) -> {
                PositionAspect position = value.getAspect(PositionAspect.class);
                GeoPosition location = position.getPosition();
                // Selection is per time key, so one school can put some points in the selected
                // path and the rest in the normal one.
                Map target = points.contains(key) ? selected : others;
                Point2D.Float point = new Point2D.Float();
                projection.project(location, point);
                // The x coordinate is rounded to an int here while y is passed as a float.
                PingMarkerLayer.addPoint(target, Math.round(point.x), point.y);
                // A point at the current time goes into current as well as its group, so its
                // circle is drawn over its ordinary mark.
                if (key.equals(presentationTime)) {
                    current.add(point);
                }
            });
        }

        Path2D.Float otherPath = PingMarkerLayer.toPath(others);
        Path2D.Float selectedPath = PingMarkerLayer.toPath(selected);
        Path2D.Float currentPath = PingMarkerLayer.toCircles(current);

        return new PointLayer(this, otherPath, selectedPath, currentPath);
    }
}
