package no.torteno.prombe.lsss.engine.core;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.util.projection.FrameProjection;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;

/**
 * Transform of one ping, taken from the projection. Created by
 * {@link EngineGeometry#createTransform}.
 */
public final class ViewTransform {

    /**
     * Fetched once in the constructor and reused for every point.
     */
    private final Transform transform;

    ViewTransform(FrameProjection projection, Ping ping) {
        transform = projection.getPingTransform(ping);
    }

    /**
     * Transforms a point with the ping's transform.
     *
     * @param point the point to transform
     * @return the transformed point
     */
    public Vector3 transformPoint(Vector3 point) {
        return transform.transformPoint(point);
    }

    /**
     * Transforms a point in a channel's beam plane, first converting it with
     * {@link EngineGeometry#toLocalPoint}.
     *
     * @param channel the channel whose beam plane the point comes from
     * @param point the point in the channel's beam plane
     * @return the transformed point
     */
    public Vector3 transformLocalPoint(ChannelData channel, Vector3 point) {
        // The point first passes through toLocalPoint, so it gets the channel's axis swap and
        // depth shift before the ping transform.
        return transformPoint(EngineGeometry.toLocalPoint(channel, point));
    }
}
