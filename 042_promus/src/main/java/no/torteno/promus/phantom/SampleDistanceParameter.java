package no.torteno.promus.phantom;

import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;
import no.torteno.tools.param.Validators;

class SampleDistanceParameter extends FloatValueParameter {
	final PhantomBeamSettings paramObject;
	SampleDistanceParameter(PhantomBeamSettings ref, ParameterName span, float defaultValue, Unit unit, String comment) {
		// The sample distance must stay positive, or a beam's sampling loop never ends.
		super(span, defaultValue, unit, comment, Validators.greaterThan(0f));
		paramObject = ref;
	}
	/**
	 * Each beam and integrating sampler copies the sample distance, so a change needs a full
	 * rebuild.
	 */
	protected void prepareChange() {
		paramObject.rebuildBeams();
	}
}
