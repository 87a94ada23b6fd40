/*
 * Tracks where the mouse tracker's position falls relative to the current ping, in the display's
 * normalized coordinates. An async listener recomputes the point on state, hover, geo-position,
 * depth-position and tracking changes, stores it and requests a repaint, and the renderer reads
 * the stored value. The point is null when this display is hovered without cross-view tracking, or
 * when the ping, the geo position or the channel data is missing.
 */
package no.torteno.prombe.lsss.angle;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.util.position.PingDepth;
import no.torteno.lsss.interaction.MouseTracker;
import no.torteno.prombe.lsss.engine.core.EngineGeometry;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.render.scene.SceneNode;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.param.ParameterName;

import org.jetbrains.annotations.Nullable;

final class MousePositionLayer
extends OverlayLayer {
    private final MousePositionRenderer renderer = new MousePositionRenderer(this);
    private final MouseTracker mouseSource = this.getScreen().getContext().getMouseTracker();
    /**
     * Volatile because it is written by listener updates and reset but read by the renderer.
     */
    private volatile @Nullable Vector3 position;

    MousePositionLayer(PingDisplay owner) {
        super(owner, new ParameterName("MousePosition", "Mouse position"));
    }

    @Override
    SceneNode getRenderer() {
        return this.renderer;
    }

    protected void registerListeners(ListenerRegistry subs) {
        subs.register(this.asyncListener(this::updatePosition), this.getScreen().getStateSubject(), this.getScreen().getHoverPoint(), this.mouseSource.geoPositionChanges(), this.mouseSource.depthPositionChanges(), this.mouseSource.trackingChanges());
        this.updatePosition();
    }

    protected void reset() {
        this.position = null;
    }

    private void updatePosition() {
        this.position = this.computePosition();
        this.requestRedraw();
    }

    private @Nullable Vector3 computePosition() {
        // A hover on this display hides the marker unless the tracker is tracking across views.
        if (this.getScreen().getHoverPoint().getValue().isPresent() && !this.mouseSource.isTrackingAcrossViews()) {
            return null;
        }
        PingState state = this.getScreen().getState();
        Ping ping = state.ping;
        if (ping == null) {
            return null;
        }
        GeoPoint rayEarth = this.mouseSource.getGeoPosition().orElse(null);
        if (rayEarth == null) {
            return null;
        }
        ChannelData ts = ping.getFirstChannelData();
        if (ts == null) {
            return null;
        }
        EngineGeometry engine = new EngineGeometry(this.getEngine().getSession(), ping.getPosition());
        // The geo position is converted to Cartesian coordinates, then passed through the ping
        // transform and the first channel's transform, in that order.
        Vector3 hitPos = engine.getProjection().toCartesian(rayEarth, 0.0f);
        hitPos = engine.getProjection().getPingTransform(ping).transformPoint(hitPos);
        hitPos = EngineGeometry.pingTransform(ts).transformPoint(hitPos);
        // The x value and the across-plane offset are divided by the half width to match the
        // display's normalized units.
        float x = hitPos.getX() / state.geometry.getHalfWidth();
        float y = hitPos.getZ() / state.geometry.getHalfWidth();
        PingDepth hoverPos = this.mouseSource.getDepthPosition().orElse(null);
        float depth = hoverPos != null ? hoverPos.getDepth() : Float.NaN;
        // Depth below the transducer maps onto the vertical axis. For example, half width 50,
        // transducer depth 5 and depth 55 give -(50)/50 + 1 = 0.
        float z = -(depth - ts.getTransducerDepth()) / state.geometry.getHalfWidth() + 1.0f;
        // The vertical value goes in y and the across-plane offset in z, where the renderer reads
        // it for fading.
        return new Vector3(x, z, y);
    }

    @Nullable Vector3 getPosition() {
        return this.position;
    }
}
