/*
 * Scalar field for the vertical gap between the deepest point and the bottom, shown as N/A in the
 * undefined case.
 */
package no.torteno.promus.lsss.surface.distance;

import no.torteno.korona.analysis.fields.ScalarField;
import no.torteno.tools.params.Label;

class DistanceToBottomField extends ScalarField {

    final SurfaceDistances owner;

    DistanceToBottomField(SurfaceDistances surfacedistances, Label label, String s, String s2) {
        super(label, s, s2);
        owner = surfacedistances;
    }

    @Override
    public String getFormattedValue() {
        // Float.MAX_VALUE, the negated z of undefinedPoint, marks the value as undefined; any
        // other value uses the inherited formatting.
        if (getValue() == -SurfaceDistances.undefinedPoint.z) {
            return "N/A";
        } else {
            return super.getFormattedValue();
        }
    }
}
