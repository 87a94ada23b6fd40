package no.torteno.promus.lsss.engine.core;

import no.torteno.korona.data.store.FrameOffset;

/**
 * Defaults used when creating new depth data: the offset of the data's pings.
 * <p>
 * The offset holds a value on each of three axes, all of which
 * default to 0.
 */
public final class DepthDefaults extends FrameOffset {
    /**
     * All three return 0, so the pings' positions are left unchanged.
     */
    @Override
    public float getOffsetX() {
        return 0;
    }

    @Override
    public float getOffsetY() {
        return 0;
    }

    @Override
    public float getOffsetZ() {
        return 0;
    }
}
