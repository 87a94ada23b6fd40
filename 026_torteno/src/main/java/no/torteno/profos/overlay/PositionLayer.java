/*
 * Draws a vertical position marker at the x position of the selected ping's time. A click on the
 * layer asks the index to select the item at the clicked position. buildShape looks up the
 * reader's selected attribute and its time position. onMouseClicked turns the click x into a
 * diagram position, maps it to data coordinates through the grow source, and passes it to
 * selectItemAt. The layer's target is registered for repaint, ping and plugin state events.
 */
package no.torteno.profos.overlay;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

import no.torteno.korona.data.index.Position;
import no.torteno.lsss.echogram.Diagram;
import no.torteno.lsss.echogram.Drawing;
import no.torteno.lsss.echogram.layer.LayerContainer;
import no.torteno.lsss.echogram.layer.overlay.OverlayLayer;
import no.torteno.lsss.graphics.marker.PositionMarker;
import no.torteno.profos.model.data.Attribute;
import no.torteno.profos.playback.Palette;
import no.torteno.profos.feature.ProfosPlugin;
import no.torteno.profos.data.ProfosModule;
import no.torteno.profos.data.ProfosTimeIndex;
import no.torteno.tools.event.EventSource;
import no.torteno.tools.event.InputRegistry;

/**
 * Draw a simple position indicator for the selected ping.
 */
public class PositionLayer extends OverlayLayer {

    /**
     * Radius passed to PositionMarker for the marker's head.
     */
    private static final float MARKER_RADIUS = 5f;
    private final ProfosTimeIndex source;

    public PositionLayer(Diagram diagram, LayerContainer parent) {
        super(diagram, parent);
        source = ((ProfosPlugin) lookup(ProfosPlugin.class)).getFeatureService().getDataIndex();
    }

    @Override
    protected void registerInputs(InputRegistry mask) {
        ProfosModule module = ((ProfosPlugin) lookup(ProfosPlugin.class)).getFeatureService();
        mask.register(getTarget(), new EventSource[]{
                getView().getRepaintEvent(),
                module.getExtractor().getPingEvent(),
                module.getProfosPlugin().state.getStateEvent()});
    }

    @Override
    protected Drawing buildShape() {
        Attribute selected = source.getReader().getSelectedAttribute();
        // No selected ping means no marker.
        if (selected == null) {
            return empty;
        }
        Position startLocation = source.getTimeOfItem(selected);
        if (startLocation == null) {
            return empty;
        }
        float left = getXAxis().toX(startLocation);
        // The marker spans the full height of the layer.
        return new PositionMarker(left,
                MARKER_RADIUS, getHeight(), Palette.PRIMARY);
    }

    @Override
    public void setHandCursor(boolean warmth) {
        // A false argument leaves the cursor unchanged.
        if (warmth) {
            setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
        }
    }

    @Override
    public String tooltipText(Point at) {
        return "Profos ping position";
    }

    @Override
    public void onMouseClicked(MouseEvent e) {
        Position location = getXAxis().toPosition(e.getX());
        // Clicks arrive in diagram space and are mapped back to data space, the reverse of the
        // diagram mapping used by the other layers.
        Position mapped = source.getGrowSource().toData(location);
        source.selectItemAt(mapped);
    }
}
