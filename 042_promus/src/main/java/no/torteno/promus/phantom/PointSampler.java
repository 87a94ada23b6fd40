package no.torteno.promus.phantom;

import java.util.Optional;
import no.torteno.korona.data.ping.Ping;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.tools.math.Geometry;
import no.torteno.tools.math.geometry.Vector3;

/**
 * Beam sampler for sampling echo at a single point.
 *
 */
public class PointSampler implements BeamSampler {
	
	private final SampleFunction sampleFunction;
	
	public PointSampler(SampleFunction sampleFunction) {
		this.sampleFunction = sampleFunction;
	}

	@Override
	public Optional<Float> sample(Vector3 worldPos, EchoConfiguration echoConfig, Ping data, PhantomBeam beam) {
		// In spherical form, x is the range and y and z locate the grid cell.
		Vector3 transformedPos = Geometry.toSpherical(worldPos);
		int gridIndex = echoConfig.findIndex(transformedPos.y, transformedPos.z);
		// A negative index means the point lies outside the echo grid.
		if (gridIndex >= 0) {
			float value = sampleFunction.sampleValue(data, echoConfig, gridIndex, transformedPos.x);
			// NO_VALUE becomes an empty Optional, so the beam has no value for this sample.
			if (value != SampleFunction.NO_VALUE) { return Optional.of(value); }
			else { return Optional.empty(); }
		} else {
			return Optional.empty();
		}
	}
}
