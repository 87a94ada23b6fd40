package no.torteno.promus.phantom;

import no.torteno.korona.data.model.DataSet;
import no.torteno.korona.data.model.items.records.DataRecord;
import no.torteno.promus.echo.EchoConfiguration;

/**
 * Directly samples value in the requested fan slice.
 *
 */
public class DirectSampleFunction implements SampleFunction {

	@Override
	public float sampleValue(DataSet data, EchoConfiguration echoConfig, int gridIndex,
			float range) {
		// gridIndex is used directly as the record index. When the fan is missing or the range
		// falls outside its samples, NEGATIVE_INFINITY (equal to NO_VALUE) is returned.
		DataRecord fanData = data.getRecord(gridIndex);
		if (fanData == null) {
			return Float.NEGATIVE_INFINITY;
		}

		float[] samples = fanData.getSamples();
		int sampleIndex = fanData.sampleIndexAt(range);
		if (sampleIndex >= 0 && sampleIndex < samples.length) {
			return samples[sampleIndex];
		} else {
			return Float.NEGATIVE_INFINITY;
		}
	}

}
