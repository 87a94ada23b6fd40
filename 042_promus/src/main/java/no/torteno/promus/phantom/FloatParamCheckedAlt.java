package no.torteno.promus.phantom;

import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.Key;
import no.torteno.tools.parameter.Unit;

/**
 * Beam-spacing style setting: enabled only when the owner has more than one beam.
 */
class FloatParamCheckedAlt extends FloatParameter {
    final PhantomBeamSettings owner;

    FloatParamCheckedAlt(PhantomBeamSettings sIn, Key label, float def, Unit cat, String desc) {
        super(label, def, cat, desc);
        owner = sIn;
    }

    /**
     * Editable only while the owner has more than one beam; changes still rebuild beams.
     */
    @Override
    public boolean isEnabled() {
        return owner.numBeams.getValue() > 1;
    }

    @Override
    public void onChange() {
        owner.rebuildBeams();
    }
}
