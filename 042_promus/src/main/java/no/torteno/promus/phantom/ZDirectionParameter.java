/*
 * Float parameter for the z component of the beam direction. Its prepareChange makes the owning
 * settings regenerate their beams, so the beam list follows edits to this value.
 */
package no.torteno.promus.phantom;

import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

class ZDirectionParameter extends FloatValueParameter {
	final PhantomBeamSettings owner;
	ZDirectionParameter(PhantomBeamSettings owner, ParameterName key, float defaultValue, Unit unit, String label) {
		super(key, defaultValue, unit, label);
		this.owner = owner;
	}
	protected void prepareChange() {
		owner.rebuildBeams();
	}
}
