package no.torteno.promus.lsss.position;

import java.util.List;

import no.torteno.korona.util.value.VectorValue;
import no.torteno.tools.param.ParameterName;

/**
 * Displays the distance to the ship.
 * Displays a list of one item containing the name of the dimension and
 * the value.
 */
class ShipDistanceValue extends VectorValue {

    ShipDistanceValue(PositionAnalysis pa, ParameterName id, String unit, String format) {
        super(id, unit, format);
    }

    @Override
    public List<String> getLabels() {
        return List.of(getName().getText());
    }

    /**
     * Shows only the x component of the vector that render builds along y and then maps back with
     * the inverse transform.
     */
    private String formatShipDistance() {
        return format(getValue().getX());
    }

    @Override
    public List<String> getValueTexts() {
        return List.of(formatShipDistance());
    }
}
