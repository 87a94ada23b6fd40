/*
 * Integer parameter, checked by the validator it is given, that has its owning PhantomBeamSettings
 * rebuild its beams whenever the value changes.
 */
package no.torteno.promus.phantom;

import no.torteno.tools.param.Validator;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

class IntParamRanged extends IntParameter {
    final PhantomBeamSettings owner;

    IntParamRanged(PhantomBeamSettings owner, ParameterName key, int defaultValue, Unit unit, String label, Validator<Integer> range) {
        super(key, defaultValue, unit, label, range);
        this.owner = owner;
    }

    @Override
    protected void prepareChange() {
        owner.rebuildBeams();
    }
}
