/*
 * Float parameter that has its owning PhantomBeamSettings rebuild its beams whenever the value
 * changes, with no enabling condition.
 */
package no.torteno.promus.phantom;

import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

class FloatParamFourth extends FloatValueParameter {
    final PhantomBeamSettings owner;

    FloatParamFourth(PhantomBeamSettings owner, ParameterName key, float defaultValue, Unit unit, String label) {
        super(key, defaultValue, unit, label);
        this.owner = owner;
    }

    @Override
    protected void prepareChange() {
        owner.rebuildBeams();
    }
}
