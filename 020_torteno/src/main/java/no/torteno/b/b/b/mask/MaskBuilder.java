/*
 * Builds the sample masks for one ping. The constructor first gives each beam a mask that is
 * limited to the samples between the blind zone and the sampling range; there is one beam per
 * frame row. Omni entries then get a sector of beams masked around the sample's angle offset.
 * Other entries get a vertical sector of beams masked, plus a depth window for each beam. The
 * first loop must run first, since the later steps fetch masks with requireMask, which throws for
 * a beam without one.
 */
package no.torteno.b.b.b.mask;

import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.profos.model.AngleRange;
import no.torteno.profos.model.Ping;
import no.torteno.tools.MathUtils;

/**
 * Helper class for creating masks for the entire ping.
 */
public class MaskBuilder {
    private final MaskSet masks;

    public MaskBuilder(Ping ping, ProfosTransducerSettings settings) {
        masks = new MaskSet(ping);

        final var sampleCount = masks.getSampleCount();
        // The start rounds up and the end rounds down, and the end is clamped to at least the
        // start, so the window never inverts. Example: 2.3 and 812.7 pixels with 500 samples give
        // 3 and 500.
        final int startSample = MathUtils.clamp((int) Math.ceil(ping.getFrame().toPixels(settings.blindZone.getValue())), 0, sampleCount);
        final int endSample = MathUtils.clamp((int) Math.floor(ping.getFrame().toPixels(settings.samplingRange.getValue())), startSample, sampleCount);
        final var count = masks.getBeamCount();
        for (int i = 0; i < count; i++) {
            masks.getOrCreateMask(i).limitTo(startSample, endSample);
        }

        if (ping.getEntry().isOmni()) {
            maskByAngle(ping, settings);
        } else {
            maskByRange(ping, settings);
            clipSamples(ping, settings);
        }
    }

    private void maskByAngle(Ping ping, ProfosTransducerSettings settings) {
        final float sector = settings.blindSector.getValue();
        if (sector <= 0) {
            return;
        }

        final int count = ping.getFrame().getRows();

        final AngleRange range = ping.getAngleRange();

        // Beams per degree of the ping's angle range; all is the beam count a full turn would
        // hold.
        final double beamScale = count / Math.abs(range.getEnd() - range.getStart());
        final double all = 360.0 * beamScale;

        final double half = 0.5 * sector * beamScale;
        final float angle = -ping.getSample().getAngleOffset();
        // Example: 64 beams over 360 degrees, a 45 degree sector and an offset of 0 give half 4
        // and center 32, which masks beams 28 to 36.
        final double beamCenter = (angle + 180.0F) * beamScale;
        final int start = (int) Math.floor(beamCenter - half);
        final int end = (int) Math.floor(beamCenter + half) + 1;
        for (int i = start; i < end; i++) {
            // Each position goes through MathUtils.wrap with all, the beam count of a full turn,
            // and results at or past count are skipped.
            int j = (int) Math.floor(MathUtils.wrap(i, all));
            if (j < count) {
                masks.requireMask(j).maskAll();
            }
        }
    }

    private void maskByRange(Ping ping, ProfosTransducerSettings settings) {
        final float sector = settings.verticalBlindSector.getValue();
        if (sector <= 0) {
            return;
        }

        final int count = ping.getFrame().getRows();

        final AngleRange range = ping.getAngleRange();

        final double beamAngleScale = count / Math.abs(range.getEnd() - range.getStart());

        final double halfAngleSize = 0.5 * sector * beamAngleScale;
        // The center is the beam at 90 degrees past the range start, and the sector is clamped to
        // existing beams. Example: 128 beams over 0 to 180 degrees and a 10 degree sector mask
        // beams 60 to 67.
        final double beamCenter = (90.0 - range.getStart()) * beamAngleScale;
        final int start = (int) Math.floor(beamCenter - halfAngleSize);
        final int end = (int) Math.floor(beamCenter + halfAngleSize) + 1;

        final int start2 = Math.max(start, 0);
        final int end2 = Math.min(end, count);
        for (int i = start2; i < end2; i++) {
            masks.requireMask(i).maskAll();
        }
    }

    private void clipSamples(Ping ping, ProfosTransducerSettings settings) {
        final float offset = settings.depthOffset.getValue();
        final float min = settings.verticalMinDepth.getValue() - offset;
        final float max = settings.verticalMaxDepth.getValue() - offset;
        final float sampleInterval = ping.getFrame().getMetersPerPixel();
        final int count = ping.getFrame().getRows();
        final int sampleCount = ping.getFrame().getColumns();

        final var range = ping.getAngleRange();
        final double angleStart = Math.toRadians(range.getStart());
        final double angleStep = (Math.toRadians(range.getEnd()) - angleStart) / count;
        for (int i = 0; i < count; i++) {
            final double a = angleStart + i * angleStep;
            final double b = a + angleStep;
            final double sinA = Math.abs(Math.sin(a));
            final double sinB = Math.abs(Math.sin(b));
            // Depth d is reached at slant distance d over the sine, so the smaller edge sine sets
            // the first kept sample and the larger sets the last, which keeps both edges inside
            // the limits. Example: depth 10, sines 0.5 and 0.515 and 0.1 per sample mask samples 0
            // to 199.
            final double firstSampleDistance = min / Math.min(sinA, sinB);
            final double lastSampleDistance = max / Math.max(sinA, sinB);
            final int firstSampleIndex = MathUtils.clamp((int) Math.ceil(firstSampleDistance / sampleInterval), 0, sampleCount);
            final int lastSampleIndex = MathUtils.clamp((int) Math.floor(lastSampleDistance / sampleInterval), 0, sampleCount);

            final var mask = masks.requireMask(i);
            mask.maskRange(0, firstSampleIndex);
            mask.maskRange(lastSampleIndex, sampleCount);
        }
    }

    public MaskSet getMasks() {
        return masks;
    }

    public boolean isMasked(int beamIndex, int sampleIndex) {
        return masks.isMaskedAt(beamIndex, sampleIndex);
    }
}
