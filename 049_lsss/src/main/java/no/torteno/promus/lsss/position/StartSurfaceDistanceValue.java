package no.torteno.promus.lsss.position;

import no.torteno.korona.util.value.VectorValue;
import no.torteno.tools.param.ParameterName;

/**
 * Start point of the surface distance line. Not displayed.
 */
class StartSurfaceDistanceValue extends VectorValue {
    /**
     * Used by PositionLineLayer as the start of the surface line, and hidden from value lists.
     */
    StartSurfaceDistanceValue(PositionAnalysis pa, ParameterName id, String unit, String format) {
        super(id, unit, format);
    }

    @Override
    public boolean isDisplayed() {
        return false;
    }
}
