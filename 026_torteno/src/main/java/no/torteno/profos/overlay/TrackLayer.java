/*
 * Draws a depth line for the visible timeline positions whose geographic location lies within the
 * current ping's range of the ping's own location. For each position, buildShape measures the
 * distance to the ping's location and turns it into a depth using the ping's depth factor plus the
 * transducer depth. Points are fed to a polyline sink that breaks the line wherever a position has
 * no location or lies beyond the range. StrokeLayer then strokes the resulting path. The layer's
 * target is registered for repaint and data set events.
 */
package no.torteno.profos.overlay;

import java.awt.geom.Path2D;

import no.torteno.korona.data.index.Position;
import no.torteno.lsss.echogram.Diagram;
import no.torteno.lsss.echogram.Drawing;
import no.torteno.lsss.echogram.layer.LayerContainer;
import no.torteno.lsss.echogram.layer.overlay.OverlayLayer;
import no.torteno.profos.model.data.PingSample;
import no.torteno.profos.model.data.ProfosDataSet;
import no.torteno.profos.model.data.util.EntryFactory;
import no.torteno.profos.feature.ProfosPlugin;
import no.torteno.profos.data.ProfosTimeIndex;
import no.torteno.tools.event.EventSource;
import no.torteno.tools.event.InputRegistry;
import no.torteno.tools.geo.GeoMath;
import no.torteno.tools.geo.GeoPosition;
import no.torteno.tools.render.line.BufferedPolylineSink;
import no.torteno.tools.render.line.PathPolylineSink;
import no.torteno.tools.render.line.PolylineSink;

/**
 * Shows a track line for the positions within range of the current ping.
 */
public class TrackLayer extends OverlayLayer  {

    private final ProfosTimeIndex source;

    public TrackLayer(Diagram diagram, LayerContainer  parent) {
        super(diagram, parent);
        source = ((ProfosPlugin) lookup(
                ProfosPlugin.class)).getFeatureService().getDataIndex();
    }

    @Override
    protected void registerInputs(InputRegistry mask) {
        mask.register(getTarget(), new EventSource[]{getView().getRepaintEvent(), source.getReader().getDataSetEvent()});
    }

    @Override
    protected Drawing buildShape() {
        ProfosDataSet set = source.getReader().getDataSet();
        if (set == null) {
            return empty;
        }
        // The data set's current ping supplies the center location, the range and the depth
        // factor.
        PingSample min = set.getPing();
        if (min == null) {
            return empty;
        }
        // Geographic position of the ping
        Position start = source.getTimeOfItem(min.getAttribute());
        if (start == null) {
            return empty;
        }
        GeoPosition center = start.getLocation();
        if (center == null) {
            return empty;
        }
        // The ping's range is compared directly with distances in meters.
        float extent = min.getRange();
        double base = EntryFactory.depthFactor(min);
        float depthOffset = source.getReader().getSettings().transducer.getDepth();
        Path2D.Float path = new Path2D.Float();
        // The sink writes the polyline into path, and breakLine ends the current run so that gaps
        // are not bridged.
        PolylineSink output = new BufferedPolylineSink(new PathPolylineSink(path));
        int last = -1;
        for (Position step : (Iterable<Position>) (Iterable) getContext().getTimeline()
                .positionsIn(getContext().getVisibleRange())) {
            int column = getXAxis().toColumn(step);
            if (column == last) {
                continue;
            }
            GeoPosition position = step.getLocation();
            if (position == null) {
                // A position without a location ends the current line segment instead of joining
                // across the gap.
                output.breakLine();
                continue;
            }
            double distanceMeters = GeoMath.distance(center, position);
            // Positions farther than the ping's range break the line.
            if (distanceMeters > extent) {
                output.breakLine();
                continue;
            }
            // Negate the depth, to draw it as positive
            float depth = depthOffset + (float) (distanceMeters * base);
            if (depth < 0) {
                depth = -depth;
            }
            output.addPoint(column, getYAxis().toY(depth, step));
        }
        // Ends the last run of points before the path is handed to StrokeLayer.
        output.breakLine();
        return new StrokeLayer(this, path);
    }
}
