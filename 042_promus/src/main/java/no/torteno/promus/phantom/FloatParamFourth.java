package no.torteno.promus.phantom;

import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.Key;
import no.torteno.tools.parameter.Unit;

/**
 * Setting that rebuilds every beam of the owning settings whenever its value changes.
 */
class FloatParamFourth extends FloatParameter {
    final PhantomBeamSettings owner;

    FloatParamFourth(PhantomBeamSettings sIn, Key label, float def, Unit cat, String desc) {
        super(label, def, cat, desc);
        owner = sIn;
    }

    /**
     * Every change makes the owner rebuild its beams, so there is no batching.
     */
    @Override
    public void onChange() {
        owner.rebuildBeams();
    }
}
