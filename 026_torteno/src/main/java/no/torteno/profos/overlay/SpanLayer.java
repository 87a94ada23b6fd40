/*
 * Draws a strip 5 units high along the bottom edge of the layer, with one rectangle per segment of
 * the index's dataset. Each rectangle covers its segment's range after it is mapped into diagram
 * coordinates. FilledPathLayer fills the strip with PRIMARY. The layer's target is registered for
 * repaint events and the index's notifier.
 */
package no.torteno.profos.overlay;

import java.awt.geom.Path2D;
import java.util.List;

import no.torteno.korona.data.index.Position;
import no.torteno.korona.data.index.PositionRange;
import no.torteno.korona.data.segment.DataSegment;
import no.torteno.lsss.echogram.Diagram;
import no.torteno.lsss.echogram.Drawing;
import no.torteno.lsss.echogram.layer.LayerContainer;
import no.torteno.lsss.echogram.layer.overlay.OverlayLayer;
import no.torteno.profos.feature.ProfosPlugin;
import no.torteno.profos.data.ProfosTimeIndex;
import no.torteno.tools.event.EventSource;
import no.torteno.tools.event.InputRegistry;
import no.torteno.tools.render.Shapes;

/**
 * Draw the range spanned by all the samples in the Profos layer.
 */
public class SpanLayer extends OverlayLayer {

    /**
     * This field initializer runs after the OverlayLayer constructor returns, so lookup is called
     * on a layer whose superclass is already set up.
     */
    private final ProfosTimeIndex source = ((ProfosPlugin) lookup(
            ProfosPlugin.class)).getFeatureService().getDataIndex();

    public SpanLayer(Diagram diagram, LayerContainer  parent) {
        super(diagram, parent);
    }

    @Override
    protected void registerInputs(InputRegistry mask) {
        mask.register(getTarget(), new EventSource[]{getView().getRepaintEvent(), (EventSource) source.getNotifier()});
    }

    @Override
    protected Drawing buildShape() {
        float bottom = getHeight();
        // The rectangles sit in the bottom 5 units of the layer's height.
        float top = bottom - 5;
        Path2D.Float path = new Path2D.Float();
        for (DataSegment sample : (List<DataSegment>) (List) source.getDataset().getSegments()) {
            PositionRange samples = sample.getRange();
            // Segment ranges are in data coordinates and must be mapped into the diagram before
            // being turned into x positions.
            PositionRange relative = source.getGrowSource().toDiagramRange(samples);
            Shapes.addRectangle(path,
                    getXAxis().toX((Position) relative.start),
                    top,
                    getXAxis().toX((Position) relative.end),
                    bottom);
        }
        return new FilledPathLayer(path);
    }
}
