/*
 * Overwrites the transducer depth of every record in each ping with the single configured value.
 * Downstream modules therefore see one fixed depth, whatever depth the records carried before.
 */
package no.torteno.promus.transducer;

import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.data.ping.Ping;
import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

public class TransducerDepthSettings extends SimplePingModule {

	/**
	 * Depth of transducer.
	 */
	public final FloatValueParameter transducerDepth = new FloatValueParameter(new ParameterName("TransducerDepth"), 0f,
			Unit.METRES, "Sets the transducer depth");

	protected void processPing(Ping input) {
		input.getRecords().forEach(
				record -> record.setTransducerDepth(transducerDepth.getValue()));
	}
	
}
