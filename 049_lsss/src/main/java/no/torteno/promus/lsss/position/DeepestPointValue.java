package no.torteno.promus.lsss.position;

import no.torteno.korona.util.value.VectorValue;
import no.torteno.tools.Formats;
import no.torteno.tools.param.ParameterName;

/**
 * Displays the depth of the deepest point of the cluster.
 */
class DeepestPointValue extends VectorValue {

    DeepestPointValue(PositionAnalysis pa, ParameterName id, String unit, String format) {
        super(id, unit, format);
    }

    /**
     * Shows the negated z with a fixed pattern of its own, not the format passed to the
     * constructor.
     */
    @Override
    public String getFormattedValue() {
        return Formats.format("%.1f", new Object[]{-getValue().getZ()});
    }
}
