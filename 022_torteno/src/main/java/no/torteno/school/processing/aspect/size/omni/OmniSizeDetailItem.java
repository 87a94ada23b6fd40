/*
 * Measures a school in one omni ping from the sample runs of its beams. computeOmniSizes records
 * the widest beam span, then the first and last beam covering each sample. From those it finds the
 * widest arc of beams times the sample's mid radius. Both results are scaled by the metres per
 * sample, and the arc also by the angle one beam spans. compute supplies the ping's metres per
 * pixel as that scale.
 */
package no.torteno.school.processing.aspect.size.omni;

import java.util.Arrays;
import java.util.List;

import no.torteno.aspect.ColumnItem;
import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.korona.util.mask.SampleMask;
import no.torteno.korona.util.value.FloatValue;
import no.torteno.korona.util.value.Value;
import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.PingCache;
import no.torteno.school.School;

/**
 * The school's sizes in one omni ping, from the sample runs of each beam.
 * <p>
 * The along-beam size is the widest sample span of any beam, the along-ring size the largest (sample + 0.5) times
 * the number of beams it is spread over, scaled by 2 * pi / beam count.
 */
public final class OmniSizeDetailItem extends ColumnItem {

    private final FloatValue beamSize = new AlongBeamSizeColumn();
    private final FloatValue ringSize = new AlongRingSizeColumn();

    OmniSizeDetailItem(OmniSizeDetailSource source) {
        super(source);
    }

    public float getAlongBeamSize() {
        return beamSize.getValue();
    }

    public float getAlongRingSize() {
        return ringSize.getValue();
    }

    @Override
    public List<? extends Value> getValues() {
        return List.of(beamSize, ringSize);
    }

    @Override
    public void compute(School school, MaskSet mask, PingCache schedule, Ping ping, ProfosTransducerSettings transform) {
        // The sample length converts sample spans into metres.
        computeOmniSizes(mask, ping.getFrame().getMetersPerPixel());
    }

    /**
     * Run ends index the per-sample arrays directly, so no run may end beyond the mask's sample
     * count.
     */
    void computeOmniSizes(MaskSet mask, double scale) {
        // Stays 0 when no beam has a run, which gives a zero along-beam size.
        int maxBeamSamples = 0;
        // For each sample, these hold the first and last beam covering it. The MAX and MIN
        // sentinels mark samples that no beam covers.
        int[] minIndices = new int[mask.getSampleCount()];
        int[] maxIndices = new int[mask.getSampleCount()];
        Arrays.fill(minIndices, Integer.MAX_VALUE);
        Arrays.fill(maxIndices, Integer.MIN_VALUE);
        SampleMask[] beams = mask.getMaskArray();
        for (int i = 0; i < beams.length; i++) {
            SampleMask beam = beams[i];
            if (beam == null) {
                continue;
            }
            int[] limits = beam.getIntervals().toArray();
            if (limits.length == 0) {
                // Empty beam, nothing to add
                continue;
            }
            // The span runs from the first start to the last end, gaps included, e.g. bounds [3,
            // 5, 8, 10] give 7.
            maxBeamSamples = Math.max(maxBeamSamples, limits[limits.length - 1] - limits[0]);
            // Limits come in pairs of start (inclusive) and end (exclusive)
            for (int lix = 0; lix < limits.length;) {
                int min = limits[lix++];
                int max = limits[lix++];
                for (int sample = min; sample < max; sample++) {
                    // Beams are visited in increasing order, so the last one seen is always the
                    // largest index, and the minimum is set only once.
                    if (i < minIndices[sample]) {
                        minIndices[sample] = i;
                    }
                    maxIndices[sample] = i;
                }
            }
        }
        // Measured in samples times beams. It stays 0 when no sample is covered, so the along-ring
        // size is then 0 as well.
        double maxRingSamples = 0;
        for (int sample = 0; sample < maxIndices.length; sample++) {
            int l = maxIndices[sample];
            // A value still at MIN_VALUE means no beam covered this sample.
            if (l < 0) {
                continue;
            }
            int f = minIndices[sample];
            // Counts the covered beams the shorter way round the ring. With 32 beams, f = 1 and
            // l = 30, this gives min(29, 3) + 1 = 4.
            int s = 1 + Math.min(l - f, mask.getBeamCount() + f - l);
            // Uses the middle of the sample as the radius.
            double center = (sample + 0.5);
            // The widest arc can come from a sample other than the farthest one, so every covered
            // sample is tried.
            maxRingSamples = Math.max(maxRingSamples, center * s);
        }
        // Example: a widest span of 7 samples at 0.2 m gives 1.4 m.
        beamSize.setValue(maxBeamSamples * scale);
        // Arc length as a fraction of the circle. Centre 10.5, s 4, 32 beams and 0.2 m samples
        // give 10.5 * 4 * 0.2 * 2π / 32 ≈ 1.65 m.
        ringSize.setValue(maxRingSamples * scale * 2 * Math.PI / mask.getBeamCount());
    }
}
