package no.torteno.promus.phantom;

import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

/**
 * Setting that rebuilds every beam of the owning settings whenever its value changes.
 */
class FloatParamThird extends FloatValueParameter {
    final PhantomBeamSettings owner;

    FloatParamThird(PhantomBeamSettings sIn, ParameterName label, float def, Unit cat, String desc) {
        super(label, def, cat, desc);
        owner = sIn;
    }

    /**
     * Every change makes the owner rebuild its beams, so there is no batching.
     */
    @Override
    protected void prepareChange() {
        owner.rebuildBeams();
    }
}
