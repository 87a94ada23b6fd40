package no.torteno.promus.phantom;

import no.torteno.tools.parameter.Constraint;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Key;
import no.torteno.tools.parameter.Unit;

/**
 * Integer setting held to the given constraint; any change rebuilds the owner's beams.
 */
class IntParamRanged extends IntParameter {
    final PhantomBeamSettings owner;

    IntParamRanged(PhantomBeamSettings sIn, Key label, int def, Unit cat, String desc, Constraint range) {
        super(label, def, cat, desc, range);
        owner = sIn;
    }

    @Override
    public void onChange() {
        owner.rebuildBeams();
    }
}
