/*
 * Hidden field holding the laterally closest sample's position in the grid frame, where
 * PositionLineDrawer starts the ship line.
 */
package no.torteno.promus.lsss.surface.distance;

import no.torteno.korona.analysis.fields.VectorField;
import no.torteno.tools.params.Label;

class StartPointVecToShipField extends VectorField {

    final SurfaceDistances owner;

    StartPointVecToShipField(SurfaceDistances surfacedistances, Label label, String s, String s2) {
        super(label, s, s2);
        owner = surfacedistances;
    }

    public boolean isDisplayed() {
        return false;
    }
}
