/*
 * Builds the data set's track outline shifted sideways by the swath width to both sides, as one
 * path for ArrowLayer. createLayer runs a TrackPicker over the data set and gives it two offset
 * sinks that both append to the same Path2D, one at plus and one at minus the offset.
 * registerInputs names the view, the data index and the swath settings as the sources whose
 * changes rebuild the layer.
 */
package no.torteno.b.c.d.layer;

import java.awt.geom.Path2D;

import no.torteno.lsss.gui.Renderable;
import no.torteno.lsss.gui.ViewContext;
import no.torteno.lsss.gui.map.MapView;
import no.torteno.lsss.gui.map.tool.MapTool;
import no.torteno.lsss.gui.map.tool.TrackPicker;
import no.torteno.profos.feature.ProfosPlugin;
import no.torteno.profos.data.ProfosTimeIndex;
import no.torteno.tools.event.DependencyRegistry;
import no.torteno.tools.event.EventSource;
import no.torteno.tools.ui.path.OffsetPathSink;
import no.torteno.tools.ui.path.PathSink;

/**
 * Draws the track offset to both sides by the swath width.
 *
 */
public class ArrowTool extends MapTool {

    private final ProfosTimeIndex model;
    
    public ArrowTool(ViewContext parent, MapView view) {
        super(parent, view);
        model = ((ProfosPlugin) getPlugin(ProfosPlugin.class)).getFeatureService().getDataIndex();
    }
    
    @Override
    protected void registerInputs(DependencyRegistry registry) {
        // The swath settings are listed because their width sets the offset; without them a width
        // change would not redraw the outline.
        registry.register(getUpdateTarget(), new EventSource[]{
                getMapView().getChanges(),
                model.getNotifier(),
                model.getReader().getSettings().swath.getChanges()
        });
    }

    @Override
    protected Renderable createLayer() {
        TrackPicker track = new TrackPicker(getMapView(), model.getDataset());
        Path2D.Float path = new Path2D.Float();
        // Offset in pixels is swath width times pixels per meter, so 50 m at 2 px/m gives 100 px
        // on each side.
        double size = model.getReader().getSettings().swath.getWidth() * getMapView().getPixelsPerMeter();
        track.addSink(new OffsetPathSink(new PathSink(path), +size, 3));
        track.addSink(new OffsetPathSink(new PathSink(path), -size, 3));
        return new ArrowLayer(this, path);
    }
}
