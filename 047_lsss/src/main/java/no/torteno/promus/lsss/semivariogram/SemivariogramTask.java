/*
 * Computes a semivariogram for a ping: for each sample lag it averages the squared Sv differences
 * between filtered samples that lie that lag apart. apply walks the lags upward from 1, calls
 * semivarianceAt for each one, and stores the means as a DataSeries in result. createDetails then
 * wraps that result in a SemivariogramPanel that is built once per result. Cancelling through the
 * listener leaves the earlier result and view in place.
 */
package no.torteno.promus.lsss.semivariogram;

import java.util.Collections;
import java.util.List;

import no.torteno.korona.data.echo.EchoData;
import no.torteno.korona.data.echo.channel.samples.ChannelSamples;
import no.torteno.korona.selection.filter.DistributionFilter;
import no.torteno.korona.selection.items.SelectionItem;
import no.torteno.promus.core.grid.GridSpec;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.lsss.aspects.DetailsView;
import no.torteno.promus.lsss.aspects.StatefulSection;
import no.torteno.promus.model.Ping;
import no.torteno.tools.chart.DataSeries;
import no.torteno.tools.math.RunningStatistics;
import no.torteno.tools.progress.ProgressListener;

import org.jetbrains.annotations.Nullable;

public class SemivariogramTask extends StatefulSection {

    /**
     * Set only when apply runs to the end; view is cleared at the same time so createDetails
     * builds a panel for the new result.
     */
    @Nullable private SemivariogramResult result;
    @Nullable private SemivariogramPanel view;

    SemivariogramTask(SemivariogramSettings settings) {
        super(settings);
    }

    @Override
    public void apply(School school, Ping ping, EchoData data, ProgressListener listener, boolean noOptimization) {
        SemivariogramSettings settings = (SemivariogramSettings) getGroup();
        DataSeries semivariance = new DataSeries();
        // Lags run from 1 to maxSampleDistance - 1, so the default of 1000 gives at most 999
        // points.
        for (int sampleNumberDifference = 1; sampleNumberDifference < settings.maxSampleDistance.getValue(); ++sampleNumberDifference) {
            if (listener.isCancelled()) {
                // Returns before result is assigned, so a cancelled run keeps the previous result.
                return;
            }
            RunningStatistics stats = semivarianceAt(ping, data, sampleNumberDifference, listener);
            // A lag with fewer than 10 squared differences ends the series; without a GridSpec the
            // count is 0, so the series stays empty.
            if (stats.getCount() < 10) { // break if there are too few data
                break;
            }
            semivariance.add(sampleNumberDifference, stats.getMean());
        }
        result = new SemivariogramResult(semivariance);
        view = null;
    }

    /**
     * Returns the running statistics of the squared differences at one lag; apply uses its count
     * and mean.
     */
    private static RunningStatistics semivarianceAt(Ping ping, EchoData data, int sampleNumberDifference, ProgressListener listener) {
        RunningStatistics semivariance = new RunningStatistics();
        GridSpec grid = data.getProperties().get(GridSpec.class);
        if (grid == null) {
            return semivariance;
        }
        // Channel numbers are 1-based and include getChannelCount(); cancelling here returns
        // whatever has been gathered so far.
        for (int channelNumber = 1; channelNumber <= grid.getChannelCount(); ++channelNumber) {
            if (listener.isCancelled()) {
                break;
            }
            DistributionFilter filter = ping.getFilter(channelNumber);
            if (!filter.isEmpty()) {
                ChannelSamples series = data.getSamples(channelNumber);
                if (series != null) {
                    int n = series.getSampleCount();
                    float[] Sv = series.getSv();
                    int dataOffset = series.getOffset();
                    // The ranges come as start and end pairs of absolute sample numbers, with each
                    // end exclusive.
                    int[] range = filter.getRanges().toArray();
                    for (int i = 0; i < range.length; ) // loop over segments
                    {
                        // Both ends are clamped to the last loaded sample, e.g. with n = 25 and
                        // offset 5 a pair [30, 35) becomes [30, 30) and is skipped.
                        int start = Math.min(range[i++], n + dataOffset);
                        int end = Math.min(range[i++], n + dataOffset);
                        for (int sample = start; sample < end; ++sample) {
                            // Sample numbers are absolute, so the offset is subtracted to index
                            // Sv; sample 12 with offset 5 reads Sv[7].
                            float m = Sv[sample - dataOffset];
                            int previous = sample - sampleNumberDifference;
                            // A pair can be reached from both of its samples, once backward here
                            // and once forward below.
                            if (previous >= 0 && filter.contains(previous)) {
                                float d = m - Sv[previous - dataOffset];
                                semivariance.add(d * d);
                            }
                            int next = sample + sampleNumberDifference;
                            // The forward neighbour is bounded by the end of the loaded samples,
                            // like the clamped segment ends.
                            if (next < n + dataOffset && filter.contains(next)) {
                                float d = m - Sv[next - dataOffset];
                                semivariance.add(d * d);
                            }
                        }
                    }
                }
            }
        }
        return semivariance;
    }

    @Override
    public List<? extends SelectionItem> getItems() {
        return Collections.emptyList();
    }

    @Override
    public DetailsView createDetails() {
        if (result != null && view == null) {
            view = new SemivariogramPanel(this, result);
        }
        return result != null ? view : super.createDetails();
    }
}
