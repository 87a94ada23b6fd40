/*
 * Draws a small filled circle at every bottom point from the data index that lies in the visible
 * range, plus a ring around the bottom point of the current ping. buildShape splits the points
 * into two paths, depending on whether each point's flag is among the selection's keys. It then
 * passes both paths, with the ring path, to FillPaintLayer for painting. A point is placed at its
 * item's time position shifted along the timeline by the flag's offset, with the flag's depth as
 * its y value. The layer's target is registered for repaint, bottom-change and selection events.
 */
package no.torteno.profos.overlay;

import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.util.Map;
import java.util.Set;

import no.torteno.korona.data.index.Position;
import no.torteno.korona.data.index.PositionRange;
import no.torteno.korona.data.util.PositionUtil;
import no.torteno.lsss.echogram.Diagram;
import no.torteno.lsss.echogram.Drawing;
import no.torteno.lsss.echogram.layer.LayerContainer;
import no.torteno.lsss.echogram.layer.overlay.OverlayLayer;
import no.torteno.profos.model.data.Attribute;
import no.torteno.profos.model.data.Flag;
import no.torteno.profos.model.data.PingSample;
import no.torteno.profos.model.data.ProfosDataSet;
import no.torteno.profos.feature.ProfosPlugin;
import no.torteno.profos.data.ProfosModule;
import no.torteno.profos.data.ProfosTimeIndex;
import no.torteno.school.SchoolRegistry2;
import no.torteno.tools.event.EventSource;
import no.torteno.tools.event.InputRegistry;
import no.torteno.tools.render.Shapes;

/**
 * Show markers for every bottom point in the current range.
 */
public class BottomMarkerLayer extends OverlayLayer {
    /**
     * Registry whose selection decides which bottom flags are drawn as selected.
     */
    private final SchoolRegistry2 model;
    /**
     * Circle radius for every bottom point. The current-ping ring uses a larger radius of 4.
     */
    private static final float RADIUS = 2.5f;
    /**
     * Data index that supplies the bottoms, the time position of each item and the current data
     * set.
     */
    private final ProfosTimeIndex source;

    public BottomMarkerLayer(Diagram diagram, LayerContainer parent) {
        super(diagram, parent);
        ProfosModule module = ((ProfosPlugin) lookup(ProfosPlugin.class)).getFeatureService();
        model = module.getOmniGrow();
        source = module.getDataIndex();
    }

    @Override
    protected void registerInputs(InputRegistry mask) {
        mask.register(getTarget(), new EventSource[]{getView().getRepaintEvent(),
                source.getReader().getBottomEvent(),
                (EventSource) model.getSelection().getSelectionEvent()});
    }

    @Override
    protected Drawing buildShape() {
        PositionRange range = getContext().getVisibleRange();
        // An empty visible range yields the shared empty drawing, so no paths are built.
        if (range.isEmpty()) {
            return empty;
        }
        // Selection membership is tested against each entry's Flag value, not its Attribute key.
        Set<?> others = model.getSelection().getSelectedKeys();
        Path2D.Float selected = new Path2D.Float();
        Path2D.Float
                notSelected = new Path2D.Float();
        for (Map.Entry<Attribute, Flag> entry : (Set<Map.Entry<Attribute, Flag>>) (Set) source.getReader().getBottoms().asMap().entrySet()) {
            if (others.contains(entry.getValue())) {
                addEntry(selected, range, entry);
            } else {
                addEntry(notSelected, range, entry);
            }
        }
        // Add current marker to combined fill path
        Path2D.Float highlight = new Path2D.Float();
        addCurrentMarker(highlight);
        // The argument order sets the colors: unselected circles are filled with FILL, selected
        // circles are filled with SECONDARY on top, and the ring is stroked last with PRIMARY.
        return new FillPaintLayer(this, notSelected, selected, highlight);
    }

    /**
     * Adds one circle to whichever path it is given; both the selected and the unselected path go
     * through here.
     */
    private void addEntry(Path2D.Float selected, PositionRange range, Map.Entry<Attribute, Flag> entry) {
        Attribute attribute = entry.getKey();
        Flag flag = entry.getValue();

        Position location = source.getTimeOfItem(attribute);
        if (location == null) {
            return;
        }
        // The shift returns null when the offset leaves the timeline, and such a point is skipped.
        location = PositionUtil.shift(flag.getOffset(),
                location,
                getContext().getTimeline());
        if (location == null) {
            return;
        }
        // Points outside the visible range are left out, so the paths only hold what can be seen.
        if (range.contains(location)) {
            Shapes.addCircle(selected, getXAxis().toX(location),
                    getYAxis().toY((float) flag.getDepth(),
                                    location)
                            , RADIUS);
        }
    }

    /**
     * Adds nothing unless there is a data set, a current ping, a bottom flag on it and a position
     * for it on the timeline.
     */
    private void addCurrentMarker(Path2D.Float highlighted) {
        ProfosDataSet set = source.getReader().getDataSet();
        if (set == null) {
            return;
        }
        PingSample p = set.getPing();
        if (p == null) {
            return;
        }
        Flag bottom = p.getBottom();
        if (bottom == null) {
            return;
        }
        Attribute attribute = p.getAttribute();
        Position location = source.getTimeOfItem(attribute);
        if (location == null) {
            return;
        }
        location = PositionUtil.shift(bottom.getOffset(),
                location,
                getContext().getTimeline());
        if (location == null) {
            return;
        }
        float left = getXAxis().toX(location);
        float top = getYAxis().toY((float) bottom.getDepth(),
                        location);
        // Ring around the bottom point of the current ping
        float size = 2 * RADIUS;
        // The 8 by 8 box offset by 4 centers a circle of radius 4 on the point, slightly wider
        // than the 2.5 radius bottom circles, so the ring surrounds the filled dot.
        highlighted.append(new Ellipse2D.Float(left - 4.0F, top - 4.0F, 8.0F,
                8.0F)
                , false);
    }
}
