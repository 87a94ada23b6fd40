package no.torteno.promus.phantom;

import no.torteno.tools.parameters.FloatParameter;
import no.torteno.tools.parameters.Identifier;
import no.torteno.tools.parameters.Unit;

class XPositionParameter extends FloatParameter {
	final PhantomBeamSettings paramObject;
	XPositionParameter(PhantomBeamSettings ref, Identifier span, float defaultValue, Unit unit, String comment) {
		super(span, defaultValue, unit, comment);
		paramObject = ref;
	}
	/**
	 * Any change rebuilds the beams, so the new start position applies to the next output.
	 */
	public void onValueChanged() {
		paramObject.rebuildBeams();
	}
}
