package no.torteno.promus.phantom;

import java.util.Optional;
import no.torteno.korona.data.ping.Ping;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.tools.math.geometry.Vector3;

/**
 * Class that samples a {@link DataSet} to provide a sampled
 * line that can be used to represent data along a {@link PhantomBeam}.
 *
 */
public interface BeamSampler {
	
	/**
	 * Samples the provided phantom beam at the target location.
	 * 
	 * @param worldPos World coordinate of the current sample
	 * @param echoConfig Configuration of the echo grid
	 * @param data Data where sample is taken
	 * @param beam Beam being sampled at.
	 * 
	 * @return Returns a data value or empty if no data is available at the 
	 *  location.
	 */
	Optional<Float> sample(Vector3 worldPos, EchoConfiguration echoConfig, Ping data, PhantomBeam beam);
}
