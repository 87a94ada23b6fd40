package no.torteno.promus.phantom;

import no.torteno.tools.param.Validator;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.Unit;

class FanHalfWidthParameter extends IntParameter {
	final PhantomBeamSettings paramObject;
	FanHalfWidthParameter(PhantomBeamSettings ref, ParameterName span, int defaultValue, Unit unit, String comment, Validator<Integer> constraint) {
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
