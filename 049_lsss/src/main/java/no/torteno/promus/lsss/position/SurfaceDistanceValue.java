/*
 * Shows the surface distance as one labelled entry: the value's name, and its Z component
 * formatted with the given format, such as "%.1f".
 */
package no.torteno.promus.lsss.position;

import java.util.List;

import no.torteno.korona.util.value.VectorValue;
import no.torteno.tools.param.ParameterName;

/**
 * Displays the vertical distance to the surface.
 */
class SurfaceDistanceValue extends VectorValue {

    SurfaceDistanceValue(PositionAnalysis pa, ParameterName id, String unit, String format) {
        super(id, unit, format);
    }

    @Override
    public List<String> getLabels() {
        return List.of(getName().getText());
    }

    private String formatSurfaceDistance() {
        // Only Z is shown; the stored vector is the vertical one that PositionAnalysis maps back
        // through the inverse transform.
        return format(getValue().getZ());
    }

    @Override
    public List<String> getValueTexts() {
        return List.of(formatSurfaceDistance());
    }
}
