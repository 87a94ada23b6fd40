/*
 * Holds the gravity center after PositionAnalysis applies its own transform to it; the value is
 * hidden from display and is read by GravityCenterSphereLayer to place the sphere.
 */
package no.torteno.promus.lsss.position;

import no.torteno.korona.util.value.VectorValue;
import no.torteno.tools.param.ParameterName;

/**
 * Position data for this cluster. Not displayed.
 */
class GravityCenterAbsoluteValue extends VectorValue {
    GravityCenterAbsoluteValue(PositionAnalysis pa, ParameterName id, String unit, String format) {
        super(id, unit, format);
    }

    @Override
    public boolean isDisplayed() {
        return false;
    }
}
