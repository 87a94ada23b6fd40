/*
 * Combines the value at one range across neighbouring fans in the same row. The column window is
 * clipped to the sector, and fans that are absent or have no sample at that range are skipped.
 * When nothing was added, it returns negative infinity, which equals NO_VALUE.
 */
package no.torteno.promus.phantom;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.promus.echo.EchoConfiguration;

public class WindowAggregator implements SampleFunction {
	
	private final int halfWidth;
	private final Accumulator accumulator;

	public WindowAggregator(int halfWidth, Accumulator accumulator) {
		this.halfWidth = halfWidth;
		this.accumulator = accumulator;
	}

	@Override
	public float sampleValue(Ping data, EchoConfiguration echoConfig, int gridIndex, float range) {
		accumulator.reset();
		int row = echoConfig.rowOf(gridIndex);
		int col = echoConfig.columnOf(gridIndex);
		// Example: halfWidth 2, column 1 and sector size 10 give columns 0 to 3.
		int startCol = Math.max(0, col - halfWidth);
		int endCol =  Math.min(echoConfig.getSectorSize() - 1, col + halfWidth);
		for (int i = startCol; i <= endCol; ++i) {
			ChannelData fanData = data.getChannel(echoConfig.toIndex(i, row));
			if (fanData == null) { continue; }
			int sampleIndex = fanData.getSampleIndex(range);
			if (sampleIndex < 0 || sampleIndex >= fanData.getSampleCount()) { continue; }
			accumulator.add(fanData.getValues()[sampleIndex]);
		}
		if (accumulator.hasValue()) { return accumulator.value(); }
		else { return Float.NEGATIVE_INFINITY; }
	}

}
