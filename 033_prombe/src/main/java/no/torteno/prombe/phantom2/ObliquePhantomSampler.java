package no.torteno.prombe.phantom2;

import java.util.Arrays;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.prombe.beams.SectorGrid;
import no.torteno.tools.MathUtils;

/**
 * One phantom beam at a fixed horizontal offset. For each depth step it reads the nearest sector.
 */
final class ObliquePhantomSampler implements PhantomSampler {

    private final float sampleSpacing;

    private final float transducerOffset;

    private float[] samples = MathUtils.EMPTY_FLOATS;

    ObliquePhantomSampler(float sampleSpacing, float offset) {
        transducerOffset = offset;
        this.sampleSpacing = sampleSpacing;
    }

    @Override
    public ChannelData samplePhantom(Ping orig, SectorGrid beamData) {
        ChannelData beam = orig.getFirstChannelData();
        if (beam == null) {
            return null;
        }

        float startAngle = beamData.getStartAngle();
        float lastAngle = beamData.getLastAngle();
        float angle = 0;
        // A non-negative offset starts from the first sector angle and a negative one from the
        // last. Otherwise the angle stays 0, hStartDist is 0 and the scan starts at index 0.
        if (transducerOffset >= 0 && startAngle <= 270) {
            angle = startAngle;
        }
        if (transducerOffset < 0 && lastAngle > 270) {
            angle = lastAngle;
        }

        // horizontal distance to where phantom intersects vertical axis of transd with angle=0 (from actual sampled start to vertical axis):
        double hStartDist = Math.abs(Math.tan(Math.toRadians(angle)) * transducerOffset);
        // number of samples in vertical distance from vertical axis to max depth:
        int sampleCount = (int) Math.ceil(beam.getMaxRange() / sampleSpacing);

        // Skips depths the phantom line reaches before entering the sector fan. For example, tan
        // gives 1 with offset 2, so hStartDist is 2 and spacing 0.1 gives sidx 20.
        int sidx = (int) Math.floor(hStartDist / sampleSpacing);
        int eidx = sampleCount;
        // The buffer only grows; the fill clears stale values from earlier pings.
        if (eidx > samples.length) {
            samples = new float[eidx];
        }
        Arrays.fill(samples, 0.0f);

        // Starts inverted, so minsi > maxsi means nothing was sampled.
        int minsi = sampleCount;
        int maxsi = -1;

        for (int i = sidx; i < eidx; ++i) {
            // vertical distance to transducer:
            float vDist = i * sampleSpacing;
            // angle at current position relative to vertical axis:
            float phantomAngle = (float) Math.toDegrees(Math.atan2(vDist, transducerOffset)) + 180.0f;
            int si = beamData.findSector(phantomAngle);
            // Sectors are numbered from 1.
            si = Math.clamp(si, 1, beamData.getSectorCount()); // start, end beams can be out of bounds since we look up nearest

            ChannelData sectorChannel = orig.getChannel(si);
            if (sectorChannel == null) {
                continue;
            }

            // find sample index in nearest beam:
            int idx = sectorChannel.getSampleIndex((float) (vDist / -Math.sin(Math.toRadians(beamData.getAngle(si)))));
            if (idx < 0) {
                continue; // before blind range
            }
            if (idx >= sectorChannel.getSampleCount()) {
                // Ends the scan for all deeper positions, not just this sector.
                break; // beyond sampled range
            }

            // Positions skipped between minsi and maxsi stay 0.
            samples[i] = sectorChannel.getValues()[idx];
            minsi = Math.min(minsi, i);
            maxsi = Math.max(maxsi, i);
        }

        if (minsi > maxsi) {
            return null;
        }

        ChannelData rv = beam.copyHeader();
        // Output values begin at minsi * sampleSpacing.
        rv.setFirstSampleIndex(minsi);
        rv.setSampleDistance(sampleSpacing);
        // Copied because samples is reused by the next call; concurrent calls on one instance
        // would share it.
        rv.setValues(Arrays.copyOfRange(samples, minsi, maxsi + 1));
        return rv;
    }

    @Override
    public float getOffset() {
        return transducerOffset;
    }
}
