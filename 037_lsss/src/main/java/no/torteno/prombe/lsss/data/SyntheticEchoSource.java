/*
 * Produces repeatable synthetic echo data for a SyntheticDataSource: an echo channel with 32 beam
 * angles, a bottom depth that swings with ping number, and per-band sample arrays. createSamples
 * seeds a Random from band index and ping time, so a given band and ping get the same noise each
 * time. computeValues reads the BeamAngles channel back through getChannels, so it relies on
 * createChannels having built the channel set first.
 */
package no.torteno.prombe.lsss.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import no.torteno.korona.data.model.ChannelSet;
import no.torteno.korona.data.model.Ping;
import no.torteno.korona.data.model.ValueSink;
import no.torteno.korona.data.model.channels.bands.Band;
import no.torteno.korona.data.model.channels.echo.EchoChannel;
import no.torteno.korona.data.source.synthetic.SyntheticChannels;
import no.torteno.korona.data.source.synthetic.SyntheticDataSource;
import no.torteno.korona.data.values.arrays.doubles.DoubleArrayValue;
import no.torteno.prombe.core.data.BeamAngles;

/**
 * A data source that returns varying pseudo-random echoes.
 */
public class SyntheticEchoSource extends SyntheticDataSource {

	/**
	 * The length, 32, sets how many beam angles are generated and how many values computeValues
	 * writes per ping.
	 */
	private final static float[] SAMPLE_VOLUMES = new float[32];

	static {
		Arrays.fill(SAMPLE_VOLUMES, 120_000);
	}

	@Override
	protected ChannelSet createChannels() {
		EchoChannel echo = SyntheticChannels.createEcho(this);
		// spacedValues returns elements + 1 values, so this list has 33 angles, running from 225
		// to about 315 degrees.
		List<Float> angles = SyntheticEchoSource.spacedValues(225F, 90F,
				SAMPLE_VOLUMES.length);
		BeamAngles angle = new BeamAngles(angles, echo.getGeometry()
		);
		return new ChannelSet(Arrays.asList(echo, angle));
	}

	@Override
	protected float[] getSampleVolumes() {
		return SAMPLE_VOLUMES;
	}

	@Override
	protected float getBottomDepth(Ping time, int sample) {
		// The sample argument is ignored; depth is 65 at ping 0 and about 75 near ping 157, where
		// sin(1.57) is about 1.
		return 65 + 10F * (float) Math.sin(time.getNumber() / 100.0);
	}

	@Override
	protected float[] createSamples(Band band, Ping time
	) {
		float[] result = new float[500];
		// Triangle wave in ping number over [0, 2]: ping 0 gives 2 and ping 100 gives 0.
		double t = Math.abs(time.getNumber() % 200 - 100) / 50.0;
		// Example: with 10 bands, band 2 gives |2 - 5| / 10 = 0.3.
		double b = Math.abs(band.getIndex() - getConfiguration().getBandCount() / 2) / 10.0;
		int edge = band.toSampleIndex(7f);
		// Seeding from band and ping time makes the noise repeatable for that pair.
		Random rand = new Random(band.getIndex() + time.getTime() * 31L);
		rand.nextLong();
		for (int i = 0; i < edge; i++) {
			// Samples before the edge get noise in [-40, -30).
			result[i] = -40 + 10 * rand.nextFloat();
		}
		for (int i = edge; i < result.length; i++) {
			double bAlpha = Math.abs(i - 250) / 50.0F;
			// Strongest at -32 for the middle band, sample 250 and t = 0; for example, t = 0, b =
			// 0 and i = 300 give -52.
			result[i] = (float) (-32 - 20 * Math.sqrt(t * t + b * b + bAlpha
															  * bAlpha));
		}
		return result;
	}

	@Override
	protected void computeValues(Ping ping, ValueSink samples
	) {
		BeamAngles angle;
		angle = (BeamAngles) getChannels().get(
				BeamAngles.class);
		assert angle != null;
		double[] nasc = new double[SAMPLE_VOLUMES.length];
		for (int i = 1; i <= nasc.length; i++) {
			// Beam index i is 1-based and stored at i - 1; an angle of 270 degrees gives bottom
			// minus surface, while 225 degrees scales that by about 1.414.
			nasc[i - 1] = (getBottomDepth(ping, i) - getSurfaceDepth(ping, i))
								  / -Math.sin(Math.toRadians(angle.getAngle(i)));
		}
		samples.add(new DoubleArrayValue(ping.getTime(), nasc
		));
	}

	/**
	 * Steps shrink toward the middle and then grow again; with 225, 90 and 32 they run from about
	 * 4.22 down to 1.41 and back to about 4.04, adding up to 90.
	 */
	private static List<Float> spacedValues(float first, float range,
											int elements) {
		List<Float> result = new ArrayList<>();
		float current = first;
		int halfway = elements / 2;
		result.add(first);
		for (int i = 0; i < halfway; i++) {
			current += range / (2 * elements) + (2 * range) * (halfway - i)
							   / (elements * elements);

			result.add(current);
		}
		for (int i = halfway; i < elements; i++) {
			current += range / (2 * elements) + (2 * range) * (i - halfway)
							   / (elements * elements);
			result.add(current);
		}
		return result;
	}

}
