/*
 * A ping module that, for each channel with samples, builds an EchoLine holding only the runs at
 * or above the threshold, and adds that line to the ping. Runs are found by comparing the
 * channel's decibel values with the threshold. The segments, however, store the raw samples at
 * those positions.
 */
package no.torteno.promus.filter;

import java.util.List;

import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.promus.echo.EchoLine;
import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

public class EchoLineFilter extends SimplePingModule {
	public final FloatValueParameter threshold = new FloatValueParameter(new ParameterName("Threshold", "Threshold"), -70.0F,
			Unit.DECIBELS, "The threshold level");
	public final IntParameter minLineLength = new IntParameter(new ParameterName("MinLineLength"), 20,
			Unit.METRES, "Line length in samples");

	protected void processPing(Ping rec) {
		for (ChannelData channel : (List<ChannelData>) (List) rec.getRecords()) {
			if (channel.getSampleCount() > 0) {
				ChannelData line = buildEchoLine(channel);
				rec.addChannel(line);
			}
		}
	}

	// Keeps only the runs of samples at or above the threshold that are at
	// least minLineLength samples long.
	private ChannelData buildEchoLine(ChannelData channel) {
		EchoLine echo = new EchoLine(channel);
		short[] samples = channel.getSamples();
		float[] floats = channel.getDecibelValues();

		for (int i = 0; i < floats.length; i++) {
			float f = floats[i];
			if (f >= threshold.getValue()) {
				int end = floats.length - 1;
				for (int j = i; j < floats.length; j++) {
					if (floats[j] < threshold.getValue()) {
						end = j;
						break;
					}
				}
				// end is the first index below the threshold, so len counts the run; e.g. values
				// at 5..29 above and at 30 below give len 25, kept under the default minimum of
				// 20.
				int len = end - i;
				if (len >= minLineLength.getInt()) {
					short seg[] = new short[len];
					System.arraycopy(samples, i, seg, 0, len);
					echo.addSegment(i, seg);
				}
				// Resumes after the run; the loop's i++ then steps past end, which was below the
				// threshold when found.
				i = end;
			}
		}
		// Runs are added in increasing order of start, so this sort keeps that order.
		echo.sortSegments();
		return echo;
	}
}
