/*
 * Shows the bottom point as a single labelled entry: its name as the only label, and its Z
 * coordinate as the only value text, or N/A when no bottom was found.
 */
package no.torteno.promus.lsss.position;

import java.util.List;

import no.torteno.korona.util.value.VectorValue;
import no.torteno.tools.param.ParameterName;

/**
 * Displays the depth of the bottom label, if available.
 * Displays N/A if unavailable.
 */
class BottomPointValue extends VectorValue {

    BottomPointValue(PositionAnalysis pa, ParameterName id, String unit, String format) {
        super(id, unit, format);
    }

    @Override
    public List<String> getLabels() {
        return List.of(getName().getText());
    }

    private String formatBottomPoint() {
        // PositionAnalysis stores MIN_VECTOR here when the ping carries no bottom labels, so an
        // equal value means there is no bottom to show.
        return getValue().equals(PositionAnalysis.MIN_VECTOR) ? "N/A" : format(getValue().getZ());
    }

    @Override
    public List<String> getValueTexts() {
        return List.of(formatBottomPoint());
    }
}
