/*
 * Displays the deepest point as a single number: its z, negated and passed to Formatter with the
 * pattern %.1f.
 */
package no.torteno.promus.lsss.surface.distance;

import no.torteno.korona.analysis.fields.VectorField;
import no.torteno.tools.Formatter;
import no.torteno.tools.params.Label;

class DeepestPointField extends VectorField {

    final SurfaceDistances owner;

    DeepestPointField(SurfaceDistances surfacedistances, Label label, String s, String s2) {
        super(label, s, s2);
        owner = surfacedistances;
    }

    /**
     * Only z is shown here; x and y stay available to PositionLineDrawer through getDeepestPoint.
     */
    public String getValueText() {
        return Formatter.format("%.1f", new Object[] {
            -getValue().z
        });
    }
}
