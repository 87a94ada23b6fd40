package no.torteno.promus.filter;

import java.util.List;

import no.torteno.korona.computation.Computation;
import no.torteno.korona.data.model.Frame;
import no.torteno.korona.data.model.elements.lines.Line;
import no.torteno.korona.data.model.elements.lines.LineRecord;
import no.torteno.promus.echo.EchoLine;
import no.torteno.tools.params.FloatParameter;
import no.torteno.tools.params.IntParameter;
import no.torteno.tools.params.Label;
import no.torteno.tools.params.ParameterKind;

/**
 * Replaces every line that has samples with an EchoLine that keeps only the runs at or above the
 * threshold. Empty lines are left as they are.
 */
public class EchoLineFilter extends Computation {
	public final FloatParameter threshold = new FloatParameter(new Label("Threshold", "Threshold"), -70.0F,
			ParameterKind.LEVEL, "The threshold level");
	public final IntParameter minLineLength = new IntParameter(new Label("MinLineLength"), 20,
			ParameterKind.LENGTH, "Line length in samples");

	protected void compute(Frame rec) {
		for (LineRecord l : (List<LineRecord>) (List) rec.getLines()) {
			if (l.getSampleCount() > 0) {
				Line line = buildEchoLine(l);
				rec.removeLine(l);
				rec.addLine(line);
			}
		}
	}

	// Keeps only the runs of samples at or above the threshold that are at
	// least minLineLength samples long.
	private Line buildEchoLine(LineRecord l) {
		EchoLine echo = new EchoLine(l);
		short[] samples = l.getSamples();
		float[] floats = l.getValues();

		for (int i = 0; i < floats.length; i++) {
			float f = floats[i];
			if (f >= (Float) threshold.getValue()) {
				int end = floats.length - 1;
				for (int j = i; j < floats.length; j++) {
					if (floats[j] < (Float) threshold.getValue()) {
						end = j;
						break;
					}
				}
				// The run covers samples i up to, but not including, end. For example, i = 10 and
				// a first sub-threshold value at 40 gives len 30.
				int len = end - i;
				if (len >= minLineLength.getIntValue()) {
					short seg[] = new short[len];
					System.arraycopy(samples, i, seg, 0, len);
					echo.addSegment(i, seg);
				}
				// The loop's i++ then moves past index end.
				i = end;
			}
		}
		// Segments are added in increasing offset already. Sorting keeps that order guaranteed for
		// the record.
		echo.sortSegments();
		return echo;
	}
}
