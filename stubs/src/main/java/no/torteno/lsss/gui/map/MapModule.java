// Stand-in for the desktop host's map view: the module plug-ins register map overlays on.
package no.torteno.lsss.gui.map;

import java.awt.geom.Rectangle2D;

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

    /**
     * @param bounds the longitudes (x) and latitudes (y) shown
     */
    public MapModule(Rectangle2D bounds, int width, int height) {
        this.bounds = bounds;
        this.projection = new Projection(bounds, width, height);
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
