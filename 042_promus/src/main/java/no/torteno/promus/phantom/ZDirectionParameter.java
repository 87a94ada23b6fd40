package no.torteno.promus.phantom;

import no.torteno.tools.parameters.FloatParameter;
import no.torteno.tools.parameters.Identifier;
import no.torteno.tools.parameters.Unit;

class ZDirectionParameter extends FloatParameter {
	final PhantomBeamSettings paramObject;
	ZDirectionParameter(PhantomBeamSettings ref, Identifier span, float defaultValue, Unit unit, String comment) {
		super(span, defaultValue, unit, comment);
		paramObject = ref;
	}
	/**
	 * Rebuilds the beams on change, because each beam captures its direction when constructed.
	 */
	public void onValueChanged() {
		paramObject.rebuildBeams();
	}
}
