package no.torteno.promus.phantom;

import no.torteno.tools.param.Validator;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

/**
 * Integer setting held to the given constraint; any change rebuilds the owner's beams.
 */
class IntParamRanged extends IntParameter {
    final PhantomBeamSettings owner;

    IntParamRanged(PhantomBeamSettings sIn, ParameterName label, int def, Unit cat, String desc, Validator<Integer> range) {
        super(label, def, cat, desc, range);
        owner = sIn;
    }

    @Override
    protected void prepareChange() {
        owner.rebuildBeams();
    }
}
