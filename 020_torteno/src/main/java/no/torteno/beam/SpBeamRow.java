/*
 * Parses one SP beam row from the buffer, and turns a list of parsed rows into a beam-by-sample dB
 * grid.
 */
package no.torteno.beam;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * One sample row of SP beam data: the row index (unsigned short) and one unsigned short amplitude
 * per beam, 64 beams.
 */
class SpBeamRow {

    final int index;
    final float[] values = new float[PingParser.ROW_LENGTH];

    SpBeamRow(ByteBuffer buffer) {
        // Masking with 0xFFFF reads the shorts as unsigned: a stored -1 becomes 65535.
        index = buffer.getShort() & 0xFFFF;
        for (int i = 0; i < values.length; i++) {
            values[i] = buffer.getShort() & 0xFFFF;
        }
    }

    /**
     * The rows in dB (20 log10 of the amplitude less the display gain), one row per beam and one
     * column per sample.
     */
    static float[][] toIntensities(List<float[]> rows, PingHeaderV2 header) {
        float[][] result = new float[PingParser.ROW_LENGTH][rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            float[] values = rows.get(i);
            for (int j = 0; j < values.length; j++) {
                // Transposes as it converts. An amplitude of 100 gives 40 dB before the display
                // gain is taken off, and an amplitude of 0 gives negative infinity.
                result[j][i] = (float) (20 * Math.log10(values[j]) - header.displayGain);
            }
        }
        return result;
    }
}
