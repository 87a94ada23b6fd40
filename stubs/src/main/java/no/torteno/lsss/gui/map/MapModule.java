// Stand-in for the desktop host's map view: the module plug-ins register map overlays on.
package no.torteno.lsss.gui.map;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import no.torteno.lsss.gui.layer.base.BaseLayer;

import no.torteno.tools.event.ChangeSignal;
import no.torteno.tools.geo.Projection;

/**
 * Shows a longitude/latitude box of the survey area on a screen area of the given size; its overlays are drawn over
 * it.
 */
public class MapModule {
    private final ChangeSignal viewChanges = new ChangeSignal();
    private final Rectangle2D bounds;
    private final Projection projection;
    private final int width;
    private final int height;
    private final List<BaseLayer> layers = new ArrayList<>();

    /**
     * @param bounds the longitudes (x) and latitudes (y) shown
     */
    public MapModule(Rectangle2D bounds, int width, int height) {
        this.bounds = bounds;
        this.projection = new Projection(bounds, width, height);
        this.width = width;
        this.height = height;
    }

    /**
     * The screen area the map is drawn on, in pixels.
     */
    public Rectangle getScreenBounds() {
        return new Rectangle(0, 0, width, height);
    }

    /**
     * Called by each overlay layer made for this map.
     */
    public void addLayer(BaseLayer layer) {
        layers.add(layer);
    }

    /**
     * The first overlay layer of the given type on this map, or null when there is none.
     */
    public <T> T findLayer(Class<T> type) {
        return layers.stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    /**
     * Fired when the map is panned or zoomed.
     */
    public ChangeSignal getViewChanges() {
        return viewChanges;
    }

    public Projection getProjection() {
        return projection;
    }

    /**
     * The longitudes (x) and latitudes (y) shown.
     */
    public Rectangle2D getVisibleBounds() {
        return bounds;
    }

    /**
     * Screen pixels per metre.
     */
    public double getScale() {
        return projection.getPixelsPerMetre();
    }
}
