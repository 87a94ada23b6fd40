/*
 * Matches the mouse tracker's geographic and depth positions against the current ping and stores
 * the result as a MouseHit for MousePositionRenderer. Every tracker change reruns findHit and
 * requests a repaint.
 */
package no.torteno.prombe.lsss.layer;

import java.awt.geom.Point2D;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.util.position.PingDepth;
import no.torteno.lsss.interaction.MouseTracker;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.geo.GeoMath;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.render.scene.SceneNode;
import no.torteno.tools.math.geometry.Vector2;
import no.torteno.tools.param.ParameterName;

import org.jetbrains.annotations.Nullable;

final class MousePosition extends OverlayBlock {

    private final MousePositionRenderer renderer;
    private final MouseTracker settings;
    @Nullable
    private volatile MouseHit hit;

    /*
     * package
     */ MousePosition(OverlayHost host) {
        super(host, new ParameterName("MousePosition", "Mouse position"));
        renderer = new MousePositionRenderer(this);
        settings = getHost().getContext().getMouseTracker();
    }

    @Override
    SceneNode getRenderer() {
        return renderer;
    }

    @Override
    protected void registerListeners(ListenerRegistry graph) {
        graph.register(listener(this::refresh), settings.geoPositionChanges(), settings.depthPositionChanges());
        refresh();
    }

    @Override
    protected void reset() {
        // Clearing the hit makes the renderer draw nothing.
        hit = null;
    }

    private void refresh() {
        hit = findHit();
        repaint();
    }

    @Nullable
    private MouseHit findHit() {
        Ping current = getEngine().getPingTracker().getCurrent();
        // If the ping, its position, the tracker position or the first channel is missing, there
        // is no hit.
        if (current == null)
            return null;
        GeoPoint location = current.getPosition();
        if (location == null)
            return null;
        GeoPoint origin = settings.getGeoPosition().orElse(null);
        if (origin == null)
            return null;
        ChannelData channel = current.getFirstChannelData();
        if (channel == null)
            return null;

        // GeoMath.offset of the ping position and the tracker point, narrowed from double to
        // float.
        Point2D offset = GeoMath.offset(location, origin);
        Vector2 position = new Vector2((float) offset.getX(), (float) offset.getY());
        PingDepth selection = settings.getDepthPosition().orElse(null);
        // With no selected depth the bottom depth is NaN, while the top depth still comes from the
        // transducer depth.
        float depth = selection != null ? selection.getDepth() : Float.NaN;
        return new MouseHit(position, channel.getTransducerDepth(), depth);
    }

    /*
     * package
     */ @Nullable
    MouseHit getHit() {
        return hit;
    }
}
