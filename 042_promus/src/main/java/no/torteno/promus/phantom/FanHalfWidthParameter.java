package no.torteno.promus.phantom;

import no.torteno.tools.parameters.Constraint;
import no.torteno.tools.parameters.Identifier;
import no.torteno.tools.parameters.IntParameter;
import no.torteno.tools.parameters.Unit;

class FanHalfWidthParameter extends IntParameter {
	final PhantomBeamSettings paramObject;
	FanHalfWidthParameter(PhantomBeamSettings ref, Identifier span, int defaultValue, Unit unit, String comment, Constraint constraint) {
		super(span, defaultValue, unit, comment, constraint); 
		paramObject = ref;
	}
	/**
	 * Disabled while aggregation is NONE, because DirectSampleFunction never uses a half width.
	 */
	public boolean isEnabled() {
		return paramObject.fanAggregationType.getValue() != AggregationMode.NONE;
	}
}
