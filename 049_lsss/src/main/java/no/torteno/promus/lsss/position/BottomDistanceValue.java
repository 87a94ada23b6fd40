package no.torteno.promus.lsss.position;

import no.torteno.korona.util.value.FloatValue;
import no.torteno.tools.param.ParameterName;

/**
 * Displays N/A if bottom label is missing, and calculates bottom
 * distance normally otherwise.
 */
class BottomDistanceValue extends FloatValue {
    BottomDistanceValue(PositionAnalysis pa, ParameterName id, String unit, String format) {
        super(id, unit, format);
    }

    /**
     * Float.MAX_VALUE is what render yields when no bottom label exists, because deepest z minus
     * -MAX_VALUE rounds to MAX_VALUE.
     */
    @Override
    public String getFormattedValue() {
        return getValue() == -PositionAnalysis.MIN_VECTOR.getZ() ?
                "N/A" : super.getFormattedValue();
    }
}
