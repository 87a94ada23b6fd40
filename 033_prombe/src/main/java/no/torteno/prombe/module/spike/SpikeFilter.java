/*
 * Median spike filter over PROMBE kernel data. The constructor fixes the half window sizes and one
 * reusable buffer. For each sample at or above the threshold, the filter compares it with the
 * median of its window and overwrites spikes. The buffer is shared across calls, so one instance
 * cannot work on two samples at once.
 */
package no.torteno.prombe.module.spike;

import no.torteno.korona.computation.ModuleContainer;
import no.torteno.korona.computation.KernelComputation;
import no.torteno.korona.data.source.DataContext;
import no.torteno.prombe.beams.SectorGrid;
import no.torteno.tools.math.Medians;

final class SpikeFilter extends KernelComputation {

    private final SpikeFilterModule module;
    private final SectorGrid data;
    private final int halfHeight, halfWidth;
    private final float[] buffer;


    SpikeFilter(final SpikeFilterModule module, final ModuleContainer observable, final DataContext data) {
        super(module, observable, data);
        this.module = module;
        this.data = requireComponent(SectorGrid.class, "Not PROMBE data");
        this.halfWidth = module.medianWidth.getInt();
        this.halfHeight = module.medianHeight.getInt();
        // Room for 2*halfWidth+1 beam columns plus the two columns filled at offsets -1 and +1,
        // each n = 2*halfHeight+1 long. For example, halfHeight 10 and halfWidth 0 give 21 + 42 =
        // 63 slots.
        this.buffer = new float[(2 * halfWidth + 1) * (2 * halfHeight + 1) + 2 * (2 * halfHeight + 1)];
    }


    @Override
    protected void processRange(final int from, final int to, final int beam) {
        // Skips halfHeight samples at both ends so every window lies inside [from, to). With from
        // 0, to 100 and halfHeight 10, ranges 10 to 89 are processed. A span shorter than
        // 2*halfHeight+1 processes nothing.
        for (int range = from + halfHeight; range < to - halfHeight; range++) {
            processSample(range, beam);
        }
    }

    private void processSample(final int range, final int beam) {
        final float sample = getSample(beam, range, 0);
        // Samples below the threshold are left untouched, and no median is computed for them.
        if (sample < module.spikeThreshold.getValue()) {
            return;
        }

        final float medianValue = windowMedian(range, beam);

        if (isSpike(sample, medianValue)) {
            setSample(beam, range, module.debug.getValue() ? 0f : medianValue);
        }
    }

    // Median of the samples around the given one, limited to the available beams
    private float windowMedian(final int range, final int beam) {
        int index = 0;
        final float[] a = buffer;
        final int rStart = range - halfHeight, n = 2 * halfHeight + 1;
        // This loop runs exactly once, filling the columns at offsets -1 and +1. index adds up the
        // counts fillWindow returns, so the median sees only filled slots.
        for (int r = 1; r <= 1; r++) {
            index += fillWindow(beam, rStart, -r, a, index, n);
            index += fillWindow(beam, rStart, r, a, index, n);
        }
        final int start = Math.max(beam - halfWidth, 0);
        final int end = Math.min(beam + halfWidth, data.getSectorCount() - 1);
        for (int b = start; b <= end; ++b) {
            index += fillWindow(b, rStart, 0, a, index, n);
        }

        return Medians.medianRange(a, 0, index);
    }


    private boolean isSpike(final float sample, final float windowMedianValue) {
        // The comparison is strict: with median -60 and totalDelta 15, -44 is a spike and -45 is
        // not.
        return sample > windowMedianValue + module.totalDelta.getValue();
    }
}
