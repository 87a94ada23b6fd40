/*
 * Samples a run of points that starts at each beam position and steps along a fixed direction.
 * Every valid value goes into one accumulator, and its result is returned, so a single beam sample
 * can stand for the maximum or average over a line. The accumulator is reset at the start of each
 * call.
 */
package no.torteno.promus.phantom;

import java.util.Optional;
import no.torteno.korona.data.ping.Ping;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.tools.math.Geometry;
import no.torteno.tools.math.geometry.Vector3;

/**
 * Sampler that samples a {@code PhantomBeam} and aggregates the values over a given length along
 * a line from each sample position.
 *
 */
public class IntegratingSampler implements BeamSampler {
	
	private final Vector3 center;
	private final float step;
	private final int sampleCount;
	private final Accumulator accumulator;
	private final SampleFunction sampleFunction;
	
	public IntegratingSampler(double length, float step, Vector3 center, Accumulator accumulator,
			SampleFunction sampleFunction) {
		this.step = step;
		this.center = center;
		// The cast truncates toward zero: length 10.5 with step 1 gives 10 points at offsets 0 to
		// 9. A length shorter than the step gives no points, so sample then always returns empty.
		this.sampleCount = (int) (length / this.step);
		this.accumulator = accumulator;
		this.sampleFunction = sampleFunction;
	}

	@Override
	public Optional<Float> sample(Vector3 worldPos, EchoConfiguration echoConfig, Ping data, PhantomBeam beam) {
		// The stored direction is mapped through the beam's current transform, so the beam's
		// updateTransform must have run before this call.
		Vector3 start = beam.getTransform().transformDirection(center).normalize();
		accumulator.reset();
		for (int sample = 0; sample < sampleCount; ++sample) {
			Vector3 transformedPos = Geometry.toSpherical(worldPos.add(start.scale(sample * step)));
			int gridIndex = echoConfig.findIndex(transformedPos.y, transformedPos.z);
			if (gridIndex >= 0) {
				float value = sampleFunction
						.sampleValue(data, echoConfig, gridIndex, transformedPos.x);
				if (value != SampleFunction.NO_VALUE) { accumulator.add(value); }
			}
		}
		if (accumulator.hasValue()) { return Optional.of(accumulator.value()); }
		else { return Optional.empty(); }
	}

}
