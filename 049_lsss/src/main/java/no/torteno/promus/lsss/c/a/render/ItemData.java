package no.torteno.promus.lsss.c.a.render;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.util.transform.PingTransform;
import no.torteno.tools.math.geometry.Transform;

/**
 * Snapshot of a frame's echo sample and transform, together with the sampler that was used.
 */
public final class ItemData {

    private final PingIndex pingIndex;
    private final Transform transform;
    private final PingTransform sampler;

    /**
     * Everything is read once, here. Later changes to the frame or sampler do not reach this
     * object.
     */
    public ItemData(Ping frame, PingTransform sampler) {
        pingIndex = frame.getPingIndex();
        this.sampler = sampler;
        // Stores the sampler's transform for this frame.
        transform = sampler.getTransform(frame);
    }

    /**
     * Get the echo sample of the frame the data was prepared for.
     */
    public PingIndex getPingIndex() {
        return pingIndex;
    }

    /**
     * Get the transform of the frame the data was prepared for.
     */
    public Transform getTransform() {
        return transform;
    }

    /**
     * Get the sampler that was used while preparing the data.
     */
    public PingTransform getSampler() {
        return sampler;
    }
}
