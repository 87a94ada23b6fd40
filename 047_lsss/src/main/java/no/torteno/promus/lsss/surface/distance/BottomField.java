/*
 * Shows the z of the bottom position as a single table column headed by the field's label. It
 * prints N/A while the value equals SurfaceDistances.undefinedPoint.
 */
package no.torteno.promus.lsss.surface.distance;

import java.util.Collection;
import java.util.Collections;

import no.torteno.korona.analysis.fields.VectorField;
import no.torteno.tools.params.Label;

class BottomField extends VectorField {

    final SurfaceDistances owner;

    BottomField(SurfaceDistances surfacedistances, Label label, String s, String s2) {
        super(label, s, s2);
        owner = surfacedistances;
    }

    /**
     * Uses equals against the shared sentinel. Only a value equal to undefinedPoint, such as the
     * one apply stores when the dataset has no bottom detections, shows as N/A.
     */
    private String formatBottom() {
        if (getValue().equals(SurfaceDistances.undefinedPoint)) {
            return "N/A";
        } else {
            return format(getValue().z);
        }
    }

    public Collection<String> getColumnHeaders() {
        return Collections.singletonList(getLabel().getText());
    }

    public Collection<String> getColumnValues() {
        return Collections.singletonList(formatBottom());
    }
}
