package no.torteno.promus.transducer;

import no.torteno.korona.computation.Computation;
import no.torteno.korona.data.model.DataSet;
import no.torteno.tools.parameters.FloatParameter;
import no.torteno.tools.parameters.Identifier;
import no.torteno.tools.parameters.Unit;

public class TransducerDepthSettings extends Computation {

	/**
	 * Depth of transducer.
	 */
	public final FloatParameter transducerDepth = new FloatParameter(new Identifier("TransducerDepth"), 0f,
			Unit.METER, "Sets the transducer depth");

	/**
	 * Overwrites the transducer depth of every data record in the input with the current parameter
	 * value. The records are changed in place.
	 */
	protected void process(DataSet input) {
		input.getDataRecords().forEach(
				record -> record.setTransducerDepth(transducerDepth.getValue()));
	}
	
}
