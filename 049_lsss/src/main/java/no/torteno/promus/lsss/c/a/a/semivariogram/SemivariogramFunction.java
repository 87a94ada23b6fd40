package no.torteno.promus.lsss.c.a.a.semivariogram;

import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.util.mask.ChannelMask;
import no.torteno.korona.util.value.Value;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.ping.PingMaskSet;
import no.torteno.promus.lsss.grow.School;
import no.torteno.promus.lsss.c.a.render.DataItem;
import no.torteno.promus.lsss.c.a.render.DetailPanel;
import no.torteno.tools.axis.SeriesSpec;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.math.RunningMean;
import no.torteno.tools.ui.Colors;

import org.jetbrains.annotations.Nullable;

/**
 * Computes the semivariance of the samples of a school as a function of the sample lag.
 */
public final class SemivariogramFunction extends DataItem {
    /**
     * Set by compute and kept when a later compute is cancelled. It is null until the first
     * compute finishes.
     */
    @Nullable
    private SemivariogramChart cache;

    SemivariogramFunction(SemivariogramMethod family) {
        super(family);
    }

    /**
     * Lags run from 1 up to maxSampleDistance - 1, so the default of 1000 gives lags 1 to 999. A
     * cancelled compute returns before the cache is replaced.
     */
    @Override
    public void render(School school, PingMaskSet source, Ping ping, CancelToken cancellationSignal, boolean regrow) {
        SemivariogramMethod family = (SemivariogramMethod)getOwner();
        SeriesSpec variogramData = new SeriesSpec().withColor(Colors.PRIMARY);

        for (int i = 1; i < family.maxSampleDistance.getInt(); i++) {
            if (cancellationSignal.isCancelled()) {
                return;
            }
            RunningMean data = sumSquaredDifferences(source, ping, i, cancellationSignal);
            // The series ends at the first lag with fewer than 10 squared differences, even if
            // larger lags would have more. A ping without an EchoConfiguration yields no differences,
            // so the series is empty.
            if (data.getCount() < 10) {
                break;
            }
            // The plotted value is the mean of the squared differences at this lag.
            variogramData.addPoint(i, data.mean());
        }

        if (cancellationSignal.isCancelled()) {
            return;
        }
        cache = new SemivariogramChart(this, school, variogramData);
    }

    /**
     * Accumulates the squared differences between selected samples that lie the given lag apart.
     *
     * @param source layers selecting the samples of each channel
     * @param ping current ping being processed
     * @param lag distance in samples between the compared samples
     * @param cancellation  cancellation signal
     *
     * @return the accumulated squared differences
     */
    private static RunningMean sumSquaredDifferences(PingMaskSet source, Ping ping, int lag, CancelToken cancellation) {
        RunningMean result = new RunningMean();

        EchoConfiguration pingTransform = ping.getSetup().getComponent(EchoConfiguration.class);
        if (pingTransform == null) {
            return result;
        }

        // Loop over all channels.
        for (int i = 1; i <= pingTransform.getSampleCount(); i++) {
            if (cancellation.isCancelled()) {
                return result;
            }
            ChannelMask layer = source.findChannel(i);
            if (layer.isEmpty()) {
                // Channel is not in the layer
                continue;
            }
            ChannelData beam = ping.getChannel(i);
            if (beam == null) {
                continue;
            }
            int off = beam.getSampleCount();
            float[] data = beam.getValues();
            int base = beam.getFirstSampleIndex();
            int[] bounds = layer.getRanges().toArray();
            // The bounds hold start/end pairs with an exclusive end and are read two at a time.
            for (int p = 0, pm = bounds.length; p < pm; ) {
                int start = bounds[p++];
                int end = bounds[p++];

                // Clamp the range to the samples available in the beam.
                start = Math.max(base, Math.min(start, off + base));
                // off + base is one past the last sample in the beam. For a beam starting at
                // sample 5 with 100 samples, ends are clamped to 105.
                end = Math.min(end, off + base);

                for (int k = start; k < end; k++) {
                    float datum = data[k - base];

                    // Differences up-sample point:

                    int other = k - lag;
                    // A pair with both samples inside the iterated ranges is counted once from
                    // each end. This doubles the count but leaves the mean unchanged.
                    if (other >= base && layer.contains(other)) {
                        float tmp = datum - data[other - base];
                        result.add(tmp * tmp);
                    }

                    // Differences down-sample point:

                    other = k + lag;
                    if (other < off + base && layer.contains(other)) {
                        float tmp = datum - data[other - base];
                        result.add(tmp * tmp);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public List<? extends Value> getChildren() {
        return List.of();
    }

    @Override
    public DetailPanel createDetailPanel() {
        // Falls back to the default panel until compute has produced a chart.
        return cache != null ? cache : super.createDetailPanel();
    }

    /**
     * Gets the data associated with this sample. Null if this node is not yet computed.
     *
     * @return the data or null
     */
    @Nullable
    SemivariogramChart getData() {
        return cache;
    }
}
