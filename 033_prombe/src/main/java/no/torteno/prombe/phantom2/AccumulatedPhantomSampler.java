/*
 * Builds one summary channel by mapping each position on a regular grid into every sector channel
 * and feeding the found values to an Accumulator, which decides whether they are averaged or
 * maximised. The accumulator is reset per ping, and its array is sliced to the span of positions
 * that received at least one value.
 */
package no.torteno.prombe.phantom2;

import java.util.Arrays;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.prombe.beams.SectorGrid;

final class AccumulatedPhantomSampler implements PhantomSampler {

    private final float sampleSpacing;

    private final Accumulator accumulator;

    AccumulatedPhantomSampler(float sampleSpacing, Accumulator accumulator) {
        this.sampleSpacing = sampleSpacing;
        this.accumulator = accumulator;
    }

    @Override
    public ChannelData samplePhantom(Ping orig, SectorGrid beamData) {
        ChannelData beam = orig.getFirstChannelData();
        if (beam == null) {
            return null;
        }

        // The grid covers the first channel's maximum range; range 10 m with spacing 0.3 m gives
        // ceil(33.3) = 34 positions.
        int sampleCount = (int) Math.ceil(beam.getMaxRange() / sampleSpacing);
        accumulator.reset(sampleCount);

        int minsi = sampleCount;
        int maxsi = -1;

        // Sectors are numbered from 1, and missing ones are skipped.
        for (int si = 1; si <= beamData.getSectorCount(); ++si) {
            ChannelData sectorChannel = orig.getChannel(si);
            if (sectorChannel == null) {
                continue;
            }

            float angle = beamData.getAngle(si);
            for (int i = 0; i < sampleCount; ++i) {
                // find sample index in beam
                float hDist = i * sampleSpacing;
                // Range along the sector is distance / -sin(angle in degrees): at 270° the range
                // equals the distance, while at 240° a 1.0 m distance becomes about 1.155 m.
                int idx = sectorChannel.getSampleIndex((float) (hDist / -Math.sin(Math.toRadians(angle))));
                if (idx < 0) {
                    continue; // before blind range
                }
                if (idx >= sectorChannel.getSampleCount()) {
                    break; // beyond sampled range
                }

                accumulator.accumulate(i, sectorChannel.getValues()[idx]);

                minsi = Math.min(minsi, i);
                maxsi = Math.max(maxsi, i);
            }
        }

        // No sector contributed, so this ping yields no channel.
        if (minsi > maxsi) {
            return null;
        }

        ChannelData rv = beam.copyHeader();
        rv.setFirstSampleIndex(minsi);
        rv.setSampleDistance(sampleSpacing);
        // Copying detaches the result from the reused accumulator array, which can be longer than
        // sampleCount.
        rv.setValues(Arrays.copyOfRange(accumulator.getValues(), minsi, maxsi + 1));
        return rv;
    }

    @Override
    public float getOffset() {
        return Float.NaN;
    }

}
