/*
 * Shows only the z component of the surface-distance vector as a single column under the field's
 * label.
 */
package no.torteno.promus.lsss.surface.distance;

import java.util.Collection;
import java.util.Collections;

import no.torteno.korona.analysis.fields.VectorField;
import no.torteno.tools.params.Label;

class DistanceToSurfaceField extends VectorField {

    final SurfaceDistances owner;

    DistanceToSurfaceField(SurfaceDistances surfacedistances, Label label, String s, String s2) {
        super(label, s, s2);
        owner = surfacedistances;
    }

    /**
     * The vector is stored in the grid frame by SurfaceDistances.apply. Its x and y are dropped
     * here, and unlike BottomField no undefined check is made.
     */
    private String formatDistance() {
        return format(getValue().z);
    }

    public Collection<String> getColumnHeaders() {
        return Collections.singletonList(getLabel().getText());
    }

    public Collection<String> getColumnValues() {
        return Collections.singletonList(formatDistance());
    }
}
