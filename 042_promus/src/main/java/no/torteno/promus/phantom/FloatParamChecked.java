package no.torteno.promus.phantom;

import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

class FloatParamChecked extends FloatValueParameter {
    final PhantomBeamSettings owner;

    FloatParamChecked(PhantomBeamSettings sIn, ParameterName label, float def, Unit cat, String desc) {
        super(label, def, cat, desc);
        owner = sIn;
    }

    /**
     * Editable only while the owner has more than one beam; changes still rebuild beams.
     */
    @Override
    public boolean isEnabled() {
        return owner.numBeams.getInt() > 1;
    }

    @Override
    protected void prepareChange() {
        owner.rebuildBeams();
    }
}
