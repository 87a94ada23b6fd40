/*
 * Flattens a ping's channels into 3D volume buffers: a 0/1 byte mask and a float grid of mapped
 * intensities clamped to [0,1]. Both use one layout in which each channel owns a run of samples
 * consecutive cells starting at (row + col * getRowCount()) * samples, with row and column taken
 * from the echo configuration. Cells of channels that the ping does not hold stay zero.
 * ByteBuffer.wrap and FloatBuffer.wrap return buffers backed by the arrays built here.
 */
package no.torteno.promus.ping;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.tools.MathUtils;
import no.torteno.tools.types.ValueMapping;

public class GridBuffers {

    private GridBuffers() {
        // Hide constructor
    }

    public static ByteBuffer buildByteMask(EchoConfiguration echo, Ping data,
            int samples, IndexPredicate mask, int startSample) {
        int rows = echo.getSectorSize();
        int cols = echo.getRowCount();
        byte[] grid = new byte[rows * cols * samples];
        for (ChannelData beam : data.getRecords()) {
            if (beam != null) {
                int beamNr = beam.getChannel();
                int col = echo.columnOf(beamNr);
                int row = echo.rowOf(beamNr);
                int rowIndex = (row + col * echo.getRowCount()) * samples;
                for (int i = 0; i < samples; ++i) {
                    int targetIndex = i + startSample;
                    // The mask receives the absolute sample index i + startSample, without
                    // subtracting the channel's first sample index.
                    if (mask.test(beamNr, targetIndex)) {
                        grid[((i) + rowIndex)] = 1;
                    }
                }
            }
        }
        return ByteBuffer.wrap(grid);
    }

    public static FloatBuffer buildFloatGrid(EchoConfiguration echo, Ping data,
            int samples, ValueMapping mapping, IndexPredicate mask, int startSample) {
        int rows = echo.getSectorSize();
        int cols = echo.getRowCount();
        float[] grid = new float[rows * cols * samples];
        for (ChannelData beam : data.getRecords()) {
            if (beam != null) {
                int beamNr = beam.getChannel();
                int firstRangeIndex = beam.getFirstSampleIndex();
                int sampleCount = beam.getSampleCount();
                int col = echo.columnOf(beamNr);
                int row = echo.rowOf(beamNr);
                int rowIndex = (row + col * echo.getRowCount()) * samples;
                float[] intensities = beam.getDecibelValues();
                for (int i = 0; i < samples; ++i) {
                    // Window position i is shifted into the channel's own array: startSample 20,
                    // first index 5 and i 0 read intensities[15]; an index below 0 or at or past
                    // getSampleCount leaves the cell at zero.
                    int targetIndex = i + startSample - firstRangeIndex;
                    if (targetIndex < 0 || targetIndex >= sampleCount) {
                        grid[i + rowIndex] = 0;
                    } else {
                        grid[i + rowIndex] = MathUtils.clamp(mapping.apply(intensities[targetIndex]), 0f, 1f);
                    }
                }
            }
        }
        return FloatBuffer.wrap(grid);
    }

}
