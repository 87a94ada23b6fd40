package no.torteno.promus.phantom;

import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;
import no.torteno.tools.param.Validators;

class SampleDistanceParameter extends FloatValueParameter {
	final PhantomBeamSettings owner;
	SampleDistanceParameter(PhantomBeamSettings owner, ParameterName key, float defaultValue, Unit unit, String label) {
		// The sample distance must stay positive, or a beam's sampling loop never ends.
		super(key, defaultValue, unit, label, Validators.greaterThan(0f));
		this.owner = owner;
	}
	/**
	 * Each beam and integrating sampler copies the sample distance, so a change needs a full
	 * rebuild.
	 */
	protected void prepareChange() {
		owner.rebuildBeams();
	}
}
