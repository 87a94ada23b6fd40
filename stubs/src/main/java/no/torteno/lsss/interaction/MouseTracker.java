// Stand-in for the desktop host's mouse tracker: the geographic position and depth the mouse points at in any view,
// which the other views mark.
package no.torteno.lsss.interaction;

import java.util.Optional;
import java.util.concurrent.Executor;

import no.torteno.korona.data.util.position.PingDepth;
import no.torteno.tools.event.EventSource;
import no.torteno.tools.geo.GeoPoint;

import org.jetbrains.annotations.Nullable;

/**
 * One per host; a view sets the position while the mouse is over it and clears it when the mouse leaves. Changes
 * fire on the thread that makes them.
 */
public class MouseTracker {
    private final EventSource<GeoPoint> geoPositionChanges = new EventSource<>();
    private final EventSource<PingDepth> depthPositionChanges = new EventSource<>();
    private final EventSource<Boolean> trackingChanges = new EventSource<>();
    private final EventSource<Object> changes = new EventSource<>();
    @Nullable private volatile GeoPoint geoPosition;
    @Nullable private volatile PingDepth depthPosition;
    private volatile boolean trackingAcrossViews;

    /** The executor the views' overlays update on: the calling thread. */
    public Executor getExecutor() {
        return Runnable::run;
    }

    public Optional<GeoPoint> getGeoPosition() {
        return Optional.ofNullable(geoPosition);
    }

    public Optional<PingDepth> getDepthPosition() {
        return Optional.ofNullable(depthPosition);
    }

    /** Whether a view also marks the position while the mouse is over it. */
    public boolean isTrackingAcrossViews() {
        return trackingAcrossViews;
    }

    public void setTrackingAcrossViews(boolean tracking) {
        trackingAcrossViews = tracking;
        trackingChanges.fire(tracking);
        changes.fire();
    }

    /** A position with no depth; null clears both. */
    public void setPosition(@Nullable GeoPoint position) {
        setPingPosition(position, null);
    }

    public void setPingPosition(@Nullable GeoPoint position, @Nullable PingDepth depth) {
        geoPosition = position;
        depthPosition = depth;
        geoPositionChanges.fire(position);
        depthPositionChanges.fire(depth);
        changes.fire();
    }

    public EventSource<GeoPoint> geoPositionChanges() {
        return geoPositionChanges;
    }

    public EventSource<PingDepth> depthPositionChanges() {
        return depthPositionChanges;
    }

    public EventSource<Boolean> trackingChanges() {
        return trackingChanges;
    }

    /** Fires on every change of position, depth or tracking. */
    public EventSource<Object> changes() {
        return changes;
    }
}
