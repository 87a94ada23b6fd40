/*
 * Reads the echo value of a single fan at one range, with no neighbouring fans involved. A missing
 * fan or a sample index outside the value array both yield negative infinity, which equals
 * SampleFunction.NO_VALUE.
 */
package no.torteno.promus.phantom;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.promus.echo.EchoConfiguration;

/**
 * Directly samples value in the requested fan slice.
 *
 */
public class DirectSampleFunction implements SampleFunction {

	@Override
	public float sampleValue(Ping data, EchoConfiguration echoConfig, int gridIndex,
			float range) {
		ChannelData fanData = data.getChannel(gridIndex);
		if (fanData == null) {
			return Float.NEGATIVE_INFINITY;
		}

		float[] samples = fanData.getValues();
		int sampleIndex = fanData.getSampleIndex(range);
		if (sampleIndex >= 0 && sampleIndex < samples.length) {
			return samples[sampleIndex];
		} else {
			return Float.NEGATIVE_INFINITY;
		}
	}

}
