/*
 * Shows the currently picked data item and lets a mouse press pick another. createLayer reads the
 * picked time and data set from the index's reader, finds the ping record for that time and the
 * current vessel frame, and builds a PickLayer from the record's position to the frame's position;
 * any missing piece returns the inherited emptyLayer. onAttach finds the InfoTool among the tools,
 * and presses reuse its findInfo, so that tool has to be in the same tool set before a press
 * arrives. The two static helpers collapse shapes PickLayer has no data for.
 */
package no.torteno.b.c.d.layer;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import no.torteno.korona.data.record.PingRecord;
import no.torteno.lsss.gui.Renderable;
import no.torteno.lsss.gui.ViewContext;
import no.torteno.lsss.gui.map.MapView;
import no.torteno.lsss.gui.map.tool.MapTool;
import no.torteno.profos.feature.ProfosPlugin;
import no.torteno.profos.data.ProfosTimeIndex;
import no.torteno.profos.model.data.Attribute;
import no.torteno.profos.model.data.ProfosDataSet;
import no.torteno.profos.model.data.frame.VesselFrame;
import no.torteno.tools.Reference;
import no.torteno.tools.event.DependencyRegistry;
import no.torteno.tools.event.EventSource;
import no.torteno.tools.geo.GeoPosition;
import no.torteno.tools.ui.Drawing;

/**
 * Shows the picked data item and picks another one with the mouse.
 *
 */
public class PickTool extends MapTool {
    private static final float MARKER_SIZE = 4;

    private final ProfosTimeIndex model;

    private final Reference<InfoTool> picked;

    public PickTool(
            ViewContext parent, 
            MapView view) {
        super(parent, view);
        picked = new Reference<>();
        model = ((ProfosPlugin) getPlugin(ProfosPlugin.class)).getFeatureService().getDataIndex();
    }

    @Override
    public void onAttach() {
        super.onAttach();
        picked.set((InfoTool) getTools().find(InfoTool.class));
    }

    @Override
    protected void registerInputs(DependencyRegistry registry) {
        registry.register(getUpdateTarget(), new EventSource[]{
                // the view
                getMapView().getChanges(),
                model.getReader().getTimeChanges(),
                model.getReader().getPickChanges()
        });
    }

    @Override
    protected Renderable createLayer() {
        Attribute attribute = model.getReader().getPickedTime();
        ProfosDataSet dataSet = model.getReader().getPickedData();
        if (attribute == null || dataSet == null)
            return emptyLayer;

        if (dataSet.getSample() == null)
            return emptyLayer;

        PingRecord location = model.getLocation(attribute);
        if (location == null)
            return emptyLayer;

        GeoPosition center = location.getPosition();
        VesselFrame frame = model.getReader().getFrames().getCurrent();
        if (center == null || frame == null)
            return emptyLayer;

        GeoPosition tail = frame.getPosition();

        return new PickLayer(this, dataSet, center, tail);
    }

    static void hideLine(Line2D element) {
        // Collapses the line to one point at -100,-100, so it still exists for paint and
        // intersects but has no length.
        element.setLine(-100, -100, -100, -100);
    }

    static void hideEllipse(Ellipse2D element) {
        // The ellipse counterpart: zero radius at -100,-100.
        Drawing.setCircle(element, new Point2D.Double(-100, -100), 0);
    }

    @Override
    public void setCrosshair(boolean enable) {
        if (enable) {
            setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        }
    }

    @Override
    public void onMousePressed(MouseEvent click) {
        // The local name shadows the field, so the InfoTool reference is reached through
        // this.picked.
        PingRecord picked = this.picked.get().findInfo(click.getPoint());
        model.selectItemAt(picked);
    }
}
