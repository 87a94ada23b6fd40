/*
 * Float parameter for the beam start x position. Its prepareChange makes the owning settings
 * regenerate their beams, so the beam list follows edits to this value.
 */
package no.torteno.promus.phantom;

import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

class XPositionParameter extends FloatValueParameter {
	final PhantomBeamSettings owner;
	XPositionParameter(PhantomBeamSettings owner, ParameterName key, float defaultValue, Unit unit, String label) {
		super(key, defaultValue, unit, label);
		this.owner = owner;
	}
	protected void prepareChange() {
		owner.rebuildBeams();
	}
}
