package no.torteno.promus.lsss.overlay;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import no.torteno.korona.data.ping.Ping;
import no.torteno.lsss.display.PingSelectionModel;
import no.torteno.lsss.gui.RenderNode;
import no.torteno.lsss.gui.ViewContext;
import no.torteno.lsss.gui.map.MapView;
import no.torteno.lsss.gui.map.layer.MapLayer;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.config.PromusMiscConf;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.engine.core.DepthCursor;
import no.torteno.promus.lsss.engine.core.DepthEngine;
import no.torteno.tools.event.ListenerRegistry;

import org.jetbrains.annotations.Nullable;

/**
 * Map layer that draws the track of the mapped pings and the beam swath. Clicking selects the
 * nearest ping.
 */
public final class SeekLayer extends MapLayer {
    
    private final DepthCursor timeline;
    private final DepthEngine mapping;

    final PingSelectionModel view;
    final PromusMiscConf grid;

    public SeekLayer(final PromusPlugin plugin, final ViewContext context, final MapView parent) {
        super(plugin, context, parent);
        PromusEngine engine = plugin.getEngine();

        this.mapping = engine.getSchoolRegistry();
        this.timeline = engine.getIdGenerator();
        this.view = engine.getProgress();
        this.grid = engine.getSettings();
    }

    @Override
    protected void registerInputs(final ListenerRegistry registry) {
        // Also refreshes on transducer orientation changes, because the swath width and offset
        // depend on it.
        registry.listen(refreshListener(), getView().getViewChanged(),
                this.mapping.getChanged(),
                this.view.getSelectionChanged(),
                this.grid.transducerOrientation.valueChanged());
    }

    @Override
    public void setCursorMode(final boolean enabled) {
        if (enabled) {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
    }

    @Override
    public void onMouseClick(final MouseEvent e) {
        // A click with no ping nearby leaves the selection unchanged.
        final Ping value = pickNearestValue(e.getPoint());
        if (value != null) {
            this.timeline.select(value);
        }
    }
    
    @Nullable
    public Ping pickNearestValue(final Point2D controlPoint) {
        // Null when the layer's current node is not a ProfileShape, which is the case when the
        // series is empty.
        final ProfileShape shape = getNode(ProfileShape.class);
        if (shape == null) {
            return null;
        }
        return shape.marker.findNearest(controlPoint);
    }
    
    @Override
    protected RenderNode createNode() {
        // The node is built first and then dropped if the track has no points.
        final ProfileShape layer = new ProfileShape(this, this.mapping.getCalendar());
        if (layer.marker.isEmpty()) {
            return emptyNode;
        }
        return layer;
    }
    
}
