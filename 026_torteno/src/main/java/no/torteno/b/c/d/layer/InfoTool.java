/*
 * Lets a mouse click select the ping record on the track under the pointer. createLayer builds an
 * InfoLayer over the data index's data set; findInfo looks that layer up again and asks its picker
 * for the record at a view point. onClick passes the result, possibly null, to the index's
 * selectItemAt, and PickTool calls findInfo the same way.
 */
package no.torteno.b.c.d.layer;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import no.torteno.korona.data.record.PingRecord;
import no.torteno.lsss.gui.Renderable;
import no.torteno.lsss.gui.ViewContext;
import no.torteno.lsss.gui.map.MapView;
import no.torteno.lsss.gui.map.tool.MapTool;
import no.torteno.profos.feature.ProfosPlugin;
import no.torteno.profos.data.ProfosTimeIndex;
import no.torteno.tools.event.DependencyRegistry;
import no.torteno.tools.event.EventSource;

import org.jetbrains.annotations.Nullable;

/**
 * Picks a ping record on the track with a mouse click.
 *
 */
public class InfoTool extends MapTool {

    private final ProfosTimeIndex model;

    public InfoTool(
            ViewContext parent, 
            MapView view) {
        super(parent, view);
        model = ((ProfosPlugin) getPlugin(ProfosPlugin.class)).getFeatureService().getDataIndex();
    }

    @Override
    protected void registerInputs(DependencyRegistry registry) {
        registry.register(getUpdateTarget(), new EventSource[]{
                getMapView().getChanges(),
                model.getNotifier()
        });
    }
    
    @Override
    public void setCrosshair(boolean enable) {
        // The cursor is set only when enabling; disabling does nothing here.
        if (enable)
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
    
    @Override
    public void onClick(MouseEvent click) {
        // pick objects based on position
        PingRecord info = findInfo(click.getPoint());
        model.selectItemAt(info);
    }

    @Override
    protected Renderable createLayer() {
        return new InfoLayer(this, M_VIEW_PLACEHOLDER_GUARD(), model.getDataset());
    } 
    
    private MapView M_VIEW_PLACEHOLDER_GUARD() {
        return getMapView();
    }

    /**
     * Finds the ping record at a position in the view.
     *
     * @param location the position in view coordinates
     * @return the record, or null
     */
    @Nullable
    public PingRecord findInfo(Point2D location) {
        @Nullable
        InfoLayer tool = (InfoLayer)getLayer(InfoLayer.class);
        // When getLayer finds no InfoLayer there is no picker to ask, so callers get null instead
        // of a record.
        if (tool == null) {
            return null;
        }

        return tool.picker.pick(location);
    }
}
