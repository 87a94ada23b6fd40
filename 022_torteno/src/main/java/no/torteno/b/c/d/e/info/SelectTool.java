/*
 * Rectangle-select tool for schools. applySelection turns the dragged model rectangle into a
 * scene-space polygon and gathers three things from it: the schools whose all-pings bounds touch
 * it, the target-track points inside it, and for each school the ping entries whose centres lie
 * inside. All three go to applyToSets together with the replace flag.
 */
package no.torteno.b.c.d.e.info;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.torteno.profos.model.Ping;
import no.torteno.profos.model.TargetInfo;
import no.torteno.profos.model.DataEntry;
import no.torteno.omni.node.PingCanvas;
import no.torteno.echo.view.export.RectangleSelectTool;
import no.torteno.echo.view.export.ViewContext;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry;
import no.torteno.aspect.PerPingList;
import no.torteno.aspect.box.BoxAllPingsAspect;
import no.torteno.aspect.center.CenterPerPingAspect;
import no.torteno.tools.ui.path.PathCollector;
import no.torteno.tools.ui.path.PathSink;

final class SelectTool extends RectangleSelectTool {
    SelectTool(ViewContext context) {
        super(context);
    }

    @Override
    protected void applySelection(SchoolRegistry dataSet, PingCanvas view, Ping ping,
        Rectangle2D modelArea, boolean replaceSelection) {
        // The model rectangle's corners pass through view.toSceneCoords. The result need not stay
        // axis-aligned, so it is kept as a closed path rather than a rectangle.
        Path2D path = new Path2D.Double();
        PathSink builder = new PathCollector(path);
        builder.lineTo(view.toSceneCoords(new Point2D.Double(modelArea.getMinX(), modelArea.getMinY())).toPoint2D());
        builder.lineTo(view.toSceneCoords(new Point2D.Double(modelArea.getMinX(), modelArea.getMaxY())).toPoint2D());
        builder.lineTo(view.toSceneCoords(new Point2D.Double(modelArea.getMaxX(), modelArea.getMaxY())).toPoint2D());
        builder.lineTo(view.toSceneCoords(new Point2D.Double(modelArea.getMaxX(), modelArea.getMinY())).toPoint2D());
        builder.finish();
        path.closePath();

        // Schools only need their bounding box to intersect the path, while target points and ping
        // centres must lie inside it.
        Collection<School> detections = findDetections(dataSet, path);
        Collection<TargetInfo> points = filterPoints(view.getPlayback().getTargetTrack().getTargets()
            .values(), path);
        Map<School, Set<DataEntry>> tags;
        // An empty rectangle takes ping entries only from the detected schools and tests their
        // centres against a fixed square from -1000 to 1000 on both axes: a centre at (500, -200)
        // counts, one at (1500, 0) does not. Otherwise every school's centres are tested against
        // the path.
        if (modelArea.isEmpty()) {
            Rectangle2D fullArea = new Rectangle2D.Double(-1000.0, -1000.0, 2000.0, 2000.0);
            tags = collectTags(detections, fullArea);
        } else {
            tags = collectTags(dataSet.getSchools(), path);
        }
        applyToSets(detections, points, tags, replaceSelection);
    }

    private static Collection<School> findDetections(SchoolRegistry dataSet, Shape selectionBox) {
        List<School> detections = new ArrayList<>();
        for (School school : dataSet.getSchools()) {
            if (selectionBox.intersects(school.getAspect(BoxAllPingsAspect.class).getBounds())) {
                detections.add(school);
            }
        }
        return detections;
    }

    /**
     * Returns a new list of the targets whose position lies inside the area.
     */
    private static Collection<TargetInfo> filterPoints(Collection<TargetInfo> points, Shape selectionArea) {
        List<TargetInfo> selected = new ArrayList<>();
        for (TargetInfo point : points) {
            if (selectionArea.contains(point.getPosition().toPoint2D())) {
                selected.add(point);
            }
        }
        return selected;
    }

    /**
     * Result maps each school with at least one ping centre inside the shape to the entries of
     * those pings.
     */
    private static Map<School, Set<DataEntry>> collectTags(Collection<School> autoSchools,
        Shape path) {
        Map<School, Set<DataEntry>> corrections = new HashMap<>();
        for (School school : autoSchools) {
            // The set is created only on the first matching centre, so a school with no centre
            // inside is left out of the map instead of mapping to an empty set.
            Set<DataEntry> selectedKeys = null;
            for (Map.Entry<DataEntry, PerPingList> entry : school.getAspects()
                .getPerPing()
                .entrySet()) {
                if (path.contains(entry.getValue()
                    .findAspect(CenterPerPingAspect.class)
                    .getCenter())) {
                    if (selectedKeys == null) {
                        selectedKeys = new HashSet<>();
                    }
                    selectedKeys.add(entry.getKey());
                }
            }
            if (selectedKeys != null) {
                corrections.put(school, selectedKeys);
            }
        }
        return corrections;
    }
}
