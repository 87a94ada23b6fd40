/*
 * Flattens a field's beams into one array per grid, one block of rangeCount cells per beam, placed
 * by the sector config's getRow and getColumn for that beam's index. buildMask writes 1 where a
 * SampleMask bit is set and buildFloatGrid writes mapped sample values; both read the window of
 * ranges that starts at firstRangeIndex, and beams with no channel keep zeros.
 */
package no.torteno.promus.ping;

import no.torteno.korona.data.field.Field;
import no.torteno.korona.data.field.sonar.beam.Channel;
import no.torteno.promus.sector.PromusSectorConfig;
import no.torteno.tools.mapping.ValueMapper;

public final class RasterBuilder {
    private RasterBuilder() {
        // Utility class
    }

    public static byte[] buildMask(
        PromusSectorConfig config,
        Field series,
        int rangeCount,
        SampleMask mask,
        int firstRangeIndex
    ) {
        // A new array is zero-filled, so cells of absent beams and unset mask bits stay 0.
        byte[] data = new byte[config.getBeamsPerSector() * config.getSectorCount() * rangeCount];
        for (Channel channel : series.getChannels()) {
            if (channel != null) {
                int beamIndex = channel.getBeam().getIndex();
                int fanIndex = config.getRow(beamIndex);
                int rowIndex = config.getColumn(beamIndex);
                // Block offset: e.g. sectorCount 3, getRow 1, getColumn 2 and rangeCount 10 give
                // (2 + 3 * 1) * 10 = 50, filling cells 50 to 59.
                int position = (rowIndex + config.getSectorCount() * fanIndex) * rangeCount;
                for (int i = 0; i < rangeCount; i++) {
                    if (mask.isSet(beamIndex, i + firstRangeIndex)) {
                        data[position + i] = 1;
                    }
                }
            }
        }
        return data;
    }

    public static float[] buildFloatGrid(
        PromusSectorConfig config,
        Field series,
        int rangeCount,
        ValueMapper rangeTransform,
        int firstRangeIndex
    ) {
        float[] data = new float[config.getBeamsPerSector() * config.getSectorCount() * rangeCount];
        for (Channel channel : series.getChannels()) {
            if (channel != null) {
                var beam = channel.getBeam();
                int beamIndex = beam.getIndex();
                int firstSampleIndex = beam.getFirstSampleIndex();
                int sampleCount = beam.getSampleCount();
                int fanIndex = config.getRow(beamIndex);
                int rowIndex = config.getColumn(beamIndex);
                int position = (rowIndex + config.getSectorCount() * fanIndex) * rangeCount;
                float[] dB = beam.getSamples();
                for (int i = 0; i < rangeCount; i++) {
                    // Shifts the window range into the beam's own sample array; e.g.
                    // firstRangeIndex 5 and firstSampleIndex 8 give index -3 at i = 0, written as
                    // 0.
                    int index = i + firstRangeIndex - firstSampleIndex;
                    if (index >= 0 && index < sampleCount) {
                        // The mapped value is clamped into 0 to 1.
                        data[i + position] = Math.clamp(rangeTransform.map(dB[index]), 0, 1);
                    } else {
                        data[i + position] = 0;
                    }
                }
            }
        }
        return data;
    }
}
