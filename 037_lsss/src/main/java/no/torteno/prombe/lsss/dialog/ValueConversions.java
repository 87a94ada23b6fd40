package no.torteno.prombe.lsss.dialog;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.hardware.CountingDevice;
import no.torteno.korona.hardware.Device;
import no.torteno.korona.hardware.counter.CounterHeader;
import no.torteno.korona.hardware.counter.ElementCounter;
import no.torteno.prombe.core.data.BeamAngles;
import no.torteno.tools.export.CsvWriter;
import no.torteno.tools.export.buffers.IntRecordBuffer;

/**
 * Conversions applied to Prombe data before it is exported.
 */
public class ValueConversions {
	private ValueConversions() {
		// this utility class has no constructor. Use the static methods.
	}

	/**
	 * Exports angles in degrees as wrapped radians (see
	 * {@link #wrapRadians(double)}).
	 *
	 * @param phantomLevel the Prombe data
	 * @param csvWriter    the destination
	 */
	public static void exportValues(BeamAngles phantomLevel,
									CsvWriter csvWriter) {
		List<Float> angles = phantomLevel.getAngles();
		List<Float> radians = new ArrayList<>();
		// A null angle in the list throws on unboxing.
		for (Float angle : angles) {
			radians.add((float) wrapRadians(angle));
		}
		csvWriter.writeRow(radians);
	}

	/**
	 * Fills the buffer with the counts of the source, if the source is a
	 * {@link CountingDevice}; otherwise the buffer is left untouched.
	 *
	 * @param source the source for new measurements
	 * @param buffer the destination
	 */
	public static void fillBuffer(Device source, IntRecordBuffer buffer) {
		if (source instanceof CountingDevice) {
			CountingDevice converter = (CountingDevice) source;
			// The buffer is fixed at 1024 counts. Its position stays 0 and its limit stays 1024,
			// so all 1024 entries are passed on, including unwritten zeros.
			IntBuffer currentInput = IntBuffer.allocate(1024);
			converter.readCounts(currentInput.array(), false);
			buffer.put(currentInput);
		}
	}

	/**
	 * Reads the temperature from the header of the given {@link ElementCounter}.
	 *
	 * @param ec an element counter
	 * @return the temperature
	 */
	public static float readTemperature(
			ElementCounter ec) {
		CounterHeader header = ec.getHeader();
		return header.getRange().convert(header.getBits().value);
	}

	/**
	 * @param phase phase [deg]
	 * @return phase in radians, reduced modulo 2*pi and shifted down by 2*pi
	 * when above pi
	 */
	public static double wrapRadians(double phase) {
		final double TWO_PI = 2 * Math.PI;
		// The % operator keeps the sign of the input, so values below -pi are shifted up by 2*pi
		// too. For example, 270 degrees becomes -pi/2, and -270 degrees becomes pi/2.
		double rad = Math.toRadians(phase) % TWO_PI;
		if (rad > Math.PI) {
			rad -= TWO_PI;
		}
		if (rad < -Math.PI) {
			rad += TWO_PI;
		}
		return rad;
	}

}
