package no.torteno.promus.lsss.engine.core;

import no.torteno.korona.data.dataset.AbstractDataSet;

/**
 * Depth sample.
 *
 */
public final class DepthSample extends AbstractDataSet {

    /**
    * Gets lower bound.
    *
    * @return lower bound
    */
    public float getLowerBound() {
        // All three bounds are fixed at zero, and the class keeps no state of its own.
        return 0.0F;
    }

    /**
    * Gets upper bound.
    *
    * @return upper bound
    */
    public float getUpperBound() { return 0.0F; }

    /**
    * Gets offset.
    *
    * @return offset
    */
    public float getOffset() {
        return 0.0F;
    }

}
