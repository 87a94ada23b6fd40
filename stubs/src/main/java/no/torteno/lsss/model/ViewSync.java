// Stand-in for the desktop host's view synchronisation: the viewport, zoom and geographic cursor the host's views
// share while syncing is on.
package no.torteno.lsss.model;

import java.awt.geom.Rectangle2D;

import no.torteno.tools.event.EventSource;
import no.torteno.tools.geo.GeoPoint;

import org.jetbrains.annotations.Nullable;

/**
 * Views push their viewport here and follow the cursor; each change fires on the thread that makes it.
 */
public class ViewSync {
    private final EventSource<Boolean> syncChanges = new EventSource<>();
    private final EventSource<GeoPoint> cursorChanges = new EventSource<>();
    private final EventSource<Rectangle2D> viewportChanges = new EventSource<>();
    private boolean synced;
    @Nullable private GeoPoint cursor;
    @Nullable private Rectangle2D viewport;
    private float zoom = 1f;

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
        syncChanges.fire(synced);
    }

    /** Fires the new state each time syncing is switched. */
    public EventSource<Boolean> getSyncChanges() {
        return syncChanges;
    }

    /** The shared cursor position, or null when no view has one. */
    @Nullable
    public GeoPoint getCursor() {
        return cursor;
    }

    public void setCursor(@Nullable GeoPoint cursor) {
        this.cursor = cursor;
        cursorChanges.fire(cursor);
    }

    public EventSource<GeoPoint> getCursorChanges() {
        return cursorChanges;
    }

    /** Stores the viewport and zoom a view shows; the others follow it while syncing is on. */
    public void setViewport(Rectangle2D viewport, float zoom) {
        this.viewport = viewport;
        this.zoom = zoom;
        viewportChanges.fire(viewport);
    }

    @Nullable
    public Rectangle2D getViewport() {
        return viewport;
    }

    public float getZoom() {
        return zoom;
    }

    public EventSource<Rectangle2D> getViewportChanges() {
        return viewportChanges;
    }
}
