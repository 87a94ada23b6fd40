package no.torteno.promus.lsss.position;

import no.torteno.korona.util.value.VectorValue;
import no.torteno.tools.param.ParameterName;

/**
 * Start point of the ship distance line. Not displayed.
 */
class StartShipVectorValue extends VectorValue {
    /**
     * Used by PositionLineLayer as the start of the ship line, and hidden from value lists.
     */
    StartShipVectorValue(PositionAnalysis pa, ParameterName id, String unit, String format) {
        super(id, unit, format);
    }

    @Override
    public boolean isDisplayed() {
        return false;
    }
}
