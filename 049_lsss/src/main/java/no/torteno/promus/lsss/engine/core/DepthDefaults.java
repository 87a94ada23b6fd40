package no.torteno.promus.lsss.engine.core;

import no.torteno.korona.data.grid.GridDefaults;

/**
 * Defaults used when creating new depth data.
 * <p>
 * The depth data contains min, max and start values, all of which
 * default to 0.
 */
public final class DepthDefaults extends GridDefaults {
    /**
     * Min, max and start all return 0, so the default range has zero width.
     */
    @Override
    public float getMinValue() {
        return 0;
    }

    @Override
    public float getMaxValue() {
        return 0;
    }

    @Override
    public float getStartValue() {
        return 0;
    }
}
