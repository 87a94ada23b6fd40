/*
 * Marks every ping of every school at its depth with a short vertical bar, and circles the current
 * ping. buildShape sorts each school's pings into selected and unselected maps keyed by screen
 * column. addPoint adds a bar interval to the column's interval set, and toPath turns each
 * interval into a vertical line segment. toCircles builds the current-ping circles.
 * MarkerPaintLayer strokes the bars with STROKE, whose width of 4 turns each segment into a
 * 4-pixel-wide bar. The layer's target is registered for repaint, school, selection, mask and data
 * set events.
 */
package no.torteno.profos.overlay;

import java.awt.BasicStroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.torteno.korona.data.index.Position;
import no.torteno.korona.data.util.PositionUtil;
import no.torteno.lsss.echogram.Diagram;
import no.torteno.lsss.echogram.Drawing;
import no.torteno.lsss.echogram.layer.LayerContainer;
import no.torteno.lsss.echogram.layer.overlay.OverlayLayer;
import no.torteno.profos.model.data.Attribute;
import no.torteno.profos.feature.ProfosPlugin;
import no.torteno.profos.data.ProfosModule;
import no.torteno.profos.data.ProfosTimeIndex;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry2;
import no.torteno.profos.school.aspect.Aspects;
import no.torteno.profos.school.aspect.depth.DepthAspect;
import no.torteno.tools.event.EventSource;
import no.torteno.tools.event.InputRegistry;
import no.torteno.tools.interval.IntervalSet;
import no.torteno.tools.interval.TreeIntervalSet;

/**
 * Show a small marker for every ping of the schools.
 */
public class PingMarkerLayer extends OverlayLayer {

    /**
     * Half the height of each bar and half the stroke width. The current-ping circle radius is
     * twice this value.
     */
    public static final float HALF_WIDTH = 2f;
    private final SchoolRegistry2 model;
    private final ProfosTimeIndex source;
    /**
     * Butt caps keep each stroked bar from reaching past its interval ends.
     */
    public static final BasicStroke STROKE = new BasicStroke(HALF_WIDTH * 2,
            BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);

    public PingMarkerLayer(Diagram diagram, LayerContainer parent) {
        super(diagram, parent);
        ProfosModule module = ((ProfosPlugin) lookup(ProfosPlugin.class)).getFeatureService();
        model = module.getOmniGrow();
        source = module.getDataIndex();
    }

    @Override
    protected void registerInputs(InputRegistry mask) {
        mask.register(getTarget(), new EventSource[]{getView().getRepaintEvent(),
                (EventSource) model.getSchoolEvent(),
                (EventSource) model.getSelection().getSelectionEvent(),
                model.getMaskEvent(),
                source.getReader().getDataSetEvent()});
    }

    @Override
    protected Drawing buildShape() {
        if (getContext().getVisibleRange().isEmpty()) {
            return empty;
        }
        // Without a current attribute, the layer draws nothing at all, not even the bars of other
        // pings.
        Attribute current = source.getReader().getCurrentAttribute();
        if (current == null) {
            return empty;
        }
        HashMap<Integer, IntervalSet<Float>> others = new HashMap<>();
        HashMap<Integer, IntervalSet<Float>> selection = new HashMap<>();
        List<Point2D.Float> marker = new ArrayList<>();
        for (School school : model.getSchools()) {
            // Attributes of this school that are selected. Each ping goes to the selected map or
            // the unselected map depending on this set.
            Set<?> subset = model.getSelection().getAttributes(school);
            school.getAspects().getPingAspects().forEach((attribute, aspects) -> addPing(subset.contains(attribute) ? selection : others,
                    attribute, aspects, current, marker));
        }
        Path2D.Float otherSchoolsPath = toPath(others);
        Path2D.Float outlinePath = toPath(selection);
        Path2D.Float currentPath = toCircles(marker);
        return new MarkerPaintLayer(this, otherSchoolsPath, outlinePath, currentPath);
    }

    private void addPing(Map<Integer, IntervalSet<Float>> target,
                         Attribute attribute, Aspects aspects,
                         Attribute current, List<Point2D.Float> marker) {
        Position location = source.getLocation(attribute);
        if (location == null) {
            return;
        }
        // The index location is mapped into diagram coordinates before it is shifted by the depth
        // offset along the timeline.
        Position time = source.getGrowSource().toDiagram(location);
        DepthAspect depths = aspects.get(DepthAspect.class);
        Position sample = PositionUtil.shift(depths.getOffset(), time,
                getContext().getTimeline());
        if (sample == null) {
            return;
        }
        // An integer column groups every ping that falls in one pixel column into the same
        // interval set.
        int column = getXAxis().toColumn(sample);
        float top = getYAxis().toY(depths.getDepth(), sample);
        addPoint(target, column, top);
        if (attribute.equals(current)) {
            marker.add(new Point2D.Float(column, top));
        }
    }

    /**
     * Adds the span from top - HALF_WIDTH to top + HALF_WIDTH to the column's set, creating the
     * set on first use. For example, top = 100 gives 98 to 102.
     */
    public static void addPoint(Map<Integer, IntervalSet<Float>> target, int column, float top) {
        target.computeIfAbsent(column, key -> (IntervalSet<Float>) new TreeIntervalSet())
                .add(top - HALF_WIDTH,
                        top + HALF_WIDTH);
    }

    /**
     * Emits one moveTo/lineTo pair per interval, so each interval becomes a vertical segment in
     * its column.
     */
    public static Path2D.Float toPath(Map<Integer, IntervalSet<Float>> markers) {
        Path2D.Float path = new Path2D.Float();
        markers.forEach((column, ranges) -> ranges.forEachInterval((start, end) -> {
            path.moveTo(column, start);
            path.lineTo(column, end);
                }));
        return path;
    }

    /**
     * Builds circles in a box 4 * HALF_WIDTH = 8 wide, placed 2 * HALF_WIDTH = 4 up and left of
     * each point, which gives a circle of radius 4. The single Ellipse2D can be reused because
     * append copies its current geometry into the path.
     */
    public static Path2D.Float toCircles(Collection<Point2D.Float> positions) {
        Path2D.Float path = new Path2D.Float();
        Ellipse2D.Float ellipse = new Ellipse2D.Float(0, 0,
                4 * HALF_WIDTH, 4 * HALF_WIDTH);
        positions.forEach(position -> {
            ellipse.x = position.x - 2 * HALF_WIDTH;
            ellipse.y = position.y - 2 * HALF_WIDTH;
            path.append(ellipse, false);
        });
        return path;
    }
}
