package no.torteno.promus.phantom;

import no.torteno.korona.data.ping.Ping;
import no.torteno.promus.echo.EchoConfiguration;

/**
 * Interface for functions doing something to sample the echo.
 *
 */
public interface SampleFunction {
	
	/**
	 * Sentinel for missing data. Sample functions return it and samplers compare against it.
	 */
	public static final float NO_VALUE = Float.NEGATIVE_INFINITY;
	
	float sampleValue(Ping data, EchoConfiguration echoConfig, int gridIndex,
			float range);

}
