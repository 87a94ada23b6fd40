/*
 * Integer parameter for the fan aggregation half width. It reports itself enabled only while the
 * owner's aggregation mode is not NONE, because direct sampling reads one fan and ignores the
 * width.
 */
package no.torteno.promus.phantom;

import no.torteno.tools.param.Validator;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.Unit;

class FanHalfWidthParameter extends IntParameter {
	final PhantomBeamSettings owner;
	FanHalfWidthParameter(PhantomBeamSettings owner, ParameterName key, int defaultValue, Unit unit, String label, Validator<Integer> constraint) {
		super(key, defaultValue, unit, label, constraint); 
		this.owner = owner;
	}
	public boolean isEnabled() {
		return owner.fanAggregationType.getValue() != AggregationMode.NONE;
	}
}
