/*
 * Float parameter that has its owning PhantomBeamSettings rebuild its beams on each change. It is
 * enabled only when the owner has more than one beam.
 */
package no.torteno.promus.phantom;

import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

class FloatParamCheckedAlt extends FloatValueParameter {
    final PhantomBeamSettings owner;

    FloatParamCheckedAlt(PhantomBeamSettings owner, ParameterName key, float defaultValue, Unit unit, String label) {
        super(key, defaultValue, unit, label);
        this.owner = owner;
    }

    @Override
    public boolean isEnabled() {
        // For example, numBeams 1 disables it, and 2 or more enables it.
        return owner.numBeams.getInt() > 1;
    }

    @Override
    protected void prepareChange() {
        owner.rebuildBeams();
    }
}
