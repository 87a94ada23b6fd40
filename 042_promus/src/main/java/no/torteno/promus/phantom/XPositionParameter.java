package no.torteno.promus.phantom;

import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

class XPositionParameter extends FloatValueParameter {
	final PhantomBeamSettings paramObject;
	XPositionParameter(PhantomBeamSettings ref, ParameterName span, float defaultValue, Unit unit, String comment) {
		super(span, defaultValue, unit, comment);
		paramObject = ref;
	}
	/**
	 * Any change rebuilds the beams, so the new start position applies to the next output.
	 */
	protected void prepareChange() {
		paramObject.rebuildBeams();
	}
}
