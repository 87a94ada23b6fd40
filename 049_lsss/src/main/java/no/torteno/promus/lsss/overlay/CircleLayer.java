package no.torteno.promus.lsss.overlay;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.util.function.Supplier;

import no.torteno.korona.data.ping.Ping;
import no.torteno.lsss.gui.RenderNode;
import no.torteno.lsss.gui.ViewContext;
import no.torteno.lsss.gui.map.MapView;
import no.torteno.lsss.gui.map.layer.MapLayer;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.engine.core.DepthCursor;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.ui.Colors;
import no.torteno.tools.ui.Dialogs;

/**
 * Map layer that draws a dot at the selected ping's position. Dragging the dot picks the nearest
 * ping on the SeekLayer track.
 */
public final class CircleLayer extends MapLayer {

    /**
     * Highlight colour at alpha 128, about half opacity. PathShape uses it as well.
     */
    public static final Color HIGHLIGHT_COLOR = new Color(Colors.HIGHLIGHT.getRed(), Colors.HIGHLIGHT.getGreen(),
            Colors.HIGHLIGHT.getBlue(), 128);
    /**
     * Radius passed to setCircle around the projected screen point.
     */
    private static final float radius = 4;
    
    /**
     * The SeekLayer is looked up through the supplier on each drag.
     */
    private final Supplier<SeekLayer> picker = layerSupplier(SeekLayer.class);
    private final DepthCursor pointSource;

    public CircleLayer(final PromusPlugin plugin, final ViewContext view, final MapView parent) {
        super(plugin, view, parent);
        
        PromusEngine engine = plugin.getEngine();
        this.pointSource = engine.getIdGenerator();
    }

    @Override
    protected void registerInputs(final ListenerRegistry registry) {
        registry.listen(refreshListener(), getView().getViewChanged(), this.pointSource.getSelected());
    }

    @Override
    protected RenderNode createNode() {
        final Ping current = this.pointSource.getCurrentValue();
        if (current == null) {
            return emptyNode;
        }

        final GeoPoint point = current.getPosition();
        if (point == null) {
            return emptyNode;
        }
        if (!getView().getGeoBounds().contains(point)) {
            return emptyNode;
        }

        Ellipse2D.Float circle = new Ellipse2D.Float();
        Dialogs.setCircle(circle, getView().getProjection().toScreen(point), radius);
        return new CircleShape(this, circle);
    }
    
    @Override
    public void setCursorMode(final boolean enabled) {
        if (enabled) {
            setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        }
    }
    
    @Override
    public void onMouseDragged(final MouseEvent e) {
        // The picked ping can be null when SeekLayer has no track node, and it is passed to select
        // as is.
        final Ping point = this.picker.get().pickNearestValue(e.getPoint());
        this.pointSource.select(point);
    }
    
}
