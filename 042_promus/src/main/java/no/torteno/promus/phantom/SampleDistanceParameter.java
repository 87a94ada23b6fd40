package no.torteno.promus.phantom;

import no.torteno.tools.parameters.FloatParameter;
import no.torteno.tools.parameters.Identifier;
import no.torteno.tools.parameters.Unit;

class SampleDistanceParameter extends FloatParameter {
	final PhantomBeamSettings paramObject;
	SampleDistanceParameter(PhantomBeamSettings ref, Identifier span, float defaultValue, Unit unit, String comment) {
		super(span, defaultValue, unit, comment);
		paramObject = ref;
	}
	/**
	 * Each beam and integrating sampler copies the sample distance, so a change needs a full
	 * rebuild.
	 */
	public void onValueChanged() {
		paramObject.rebuildBeams();
	}
}
