package no.torteno.prombe.lsss.engine.core;

import no.torteno.korona.data.store.FrameOffset;

/**
 * A {@link FrameOffset} of zero on every axis.
 */
public final class ZeroPingOffset extends FrameOffset {

    @Override
    public float getOffsetX() {
        // Every axis returns zero, so this offset leaves positions unchanged.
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
