/*
 * Data settings that always report active, with zero depth offset, minimum depth and maximum
 * depth.
 */
package no.torteno.prombe.lsss.engine.context;

import no.torteno.korona.data.set.DataSettings;

public class DefaultParams extends DataSettings {
    public boolean isActive() {
        return true;
    }

    public float getDepthOffset() {
        return 0.f;
    }

    public float getMinDepth() {
        return 0.f;
    }

    public float getMaxDepth() {
        return 0.f;
    }
}
