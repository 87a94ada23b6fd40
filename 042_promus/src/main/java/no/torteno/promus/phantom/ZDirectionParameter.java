package no.torteno.promus.phantom;

import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

class ZDirectionParameter extends FloatValueParameter {
	final PhantomBeamSettings paramObject;
	ZDirectionParameter(PhantomBeamSettings ref, ParameterName span, float defaultValue, Unit unit, String comment) {
		super(span, defaultValue, unit, comment);
		paramObject = ref;
	}
	/**
	 * Rebuilds the beams on change, because each beam captures its direction when constructed.
	 */
	protected void prepareChange() {
		paramObject.rebuildBeams();
	}
}
