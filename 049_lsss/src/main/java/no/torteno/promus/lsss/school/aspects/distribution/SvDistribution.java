/*
 * For one ping of a school entry, gathers the sV samples of the channels selected in the mask set.
 * From them it computes mean, standard deviation, skewness, decibel mean and frequency range, and
 * it builds a density histogram of the decibel samples for a chart panel. render walks the
 * EchoConfiguration grid of rows and sector columns and clips each selected channel's mask ranges
 * to its stored samples. It feeds linear values to one DescriptiveStatistics and decibel values to
 * the other. The panel is replaced on each completed render and stays null before the first one,
 * so createDetailPanel falls back to the default until then. AverageSvAspect reads getData, and
 * SvDistributionPanel reads the panels of the other entries.
 */
package no.torteno.promus.lsss.school.aspects.distribution;

import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.util.value.FloatValue;
import no.torteno.korona.util.value.Value;
import no.torteno.korona.util.mask.ChannelMask;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.ping.PingMaskSet;
import no.torteno.promus.lsss.grow.School;
import no.torteno.promus.lsss.c.a.render.DataItem;
import no.torteno.promus.lsss.c.a.render.DetailPanel;
import no.torteno.tools.axis.SeriesSpec;
import no.torteno.tools.logging.Log;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.ui.Colors;
import no.torteno.tools.param.ParameterName;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.jetbrains.annotations.Nullable;

/**
 * A container for distribution analysis at ping level. The results are shown
 * with a distribution chart.
 *
 *
 */
public final class SvDistribution extends DataItem {

    private final FloatValue meanSv = new FloatValue(new ParameterName("MeanSv", "Mean sv"), "sv", "%.1f");
    private final FloatValue stdDevSv = new FloatValue(new ParameterName("StdDevSv", "Standard deviation sv"), "sv", "%.1f");
    private final FloatValue skewnessSv = new FloatValue(new ParameterName("SkewnessSv", "Skewness sv"), "sv", "%.1f");
    private final FloatValue meanLogSv = new FloatValue(new ParameterName("MeanLogSv", "Mean log sv"), "logsv", "%.1f");
    private final FloatValue minFrequency = new FloatValue(new ParameterName("MinFrequency", "Minimum frequency"), "Hz", "%.0f");
    private final FloatValue maxFrequency = new FloatValue(new ParameterName("MaxFrequency", "Maximum frequency"), "Hz", "%.0f");
    /**
     * Set only at the end of a render that found an EchoConfiguration.
     */
    @Nullable
    private SvDistributionPanel panel;

    SvDistribution(SvDistributionAspect aspect) {
        super(aspect);
    }

    @Override
    public void render(School school,
            PingMaskSet pings, Ping dataSource,
            CancelToken monitor, boolean regrow) {
        DescriptiveStatistics statistics = new DescriptiveStatistics();
        DescriptiveStatistics histogramStatistics = new DescriptiveStatistics();
        EchoConfiguration geometry = dataSource.getSetup().getComponent(EchoConfiguration.class);
        // Returning here happens before any value is reset, so results and the panel from an
        // earlier render stay as they were.
        if (geometry == null) {
            Log.LOGGER.warning("Not PROMUS data");
            return;
        }
        // The minimum starts at Float.MAX_VALUE so the first channel's frequency replaces it; if
        // no channel contributes, the range stays at Float.MAX_VALUE and 0.
        minFrequency.setValue(Float.MAX_VALUE);
        maxFrequency.setValue(0f);
        for (int row = 0; row < geometry.getRowCount(); row++) {
            for (int col = 0; col < geometry.getSectorSize(); col++) {
                // Check if it is selected
                if (pings.hasChannel(geometry.toIndex(col, row))) {
                    ChannelMask key = pings.findChannel(geometry.toIndex(col, row));
                    ChannelData ping = dataSource.getChannel(geometry.toIndex(col, row));
                    if (ping == null) {
                        continue;
                    }
                    minFrequency.setValue(Math.min(minFrequency.getValue(), ping.getFrequency()));
                    maxFrequency.setValue(Math.max(maxFrequency.getValue(), ping.getFrequency()));
                    int nSamples = ping.getSampleCount();
                    float[] sv = ping.getValues();
                    float[] svBiasFree = ping.getDecibelValues();
                    int start = ping.getFirstSampleIndex();
                    int[] bounds = key.getRanges().toArray();
                    int j = 0;
                    // Bounds hold pairs of start and end sample
                    while (j < bounds.length) {
                        // Example: start 100, 50 samples and a pair [90, 130] give p1 = max(100,
                        // min(90, 150)) = 100 and p2 = 130, reading array indices 0 to 29. A pair
                        // lying past the stored samples gives p1 >= p2 and adds nothing.
                        int p1 = Math.max(start, Math.min(bounds[j++], nSamples + start));
                        int p2 = Math.min(bounds[j++], nSamples + start);
                        for (int i = p1; i < p2; i++) {
                            statistics.addValue(sv[i - start]);
                            histogramStatistics.addValue(svBiasFree[i - start]);
                        }
                    }
                }
            }
        }
        // The moments come from the linear samples; only the histogram uses the decibel samples.
        meanSv.setValue(statistics.getMean());
        stdDevSv.setValue(statistics.getStandardDeviation());
        skewnessSv.setValue(statistics.getSkewness());
        meanLogSv.setValue(ChannelData.toDecibels((float) statistics.getMean()));
        // Compute density
        SeriesSpec dataPoints = new SeriesSpec().withColor(Colors.PRIMARY);
        // There are 40 bins, each 1 dB wide, starting at -65, so they span -65 to -25. Values
        // whose index falls outside the array are skipped and not counted in n. Example: -40.3
        // gives (int) 24.7 = 24, the bin starting at -41.
        float min = -65;
        float binSize = 1;
        float[] histogram = new float[40];
        int n = 0;
        for (double one : histogramStatistics.getSortedValues()) {
            int binIndex = (int) ((one - min) / binSize);
            if (binIndex < 0 || binIndex >= histogram.length) {
                continue;
            }
            histogram[binIndex]++;
            n++;
        }

        // Store density
        int index = 0;
        for (float point : histogram) {
            // Each bin is plotted at its lower edge with count / (n * binSize), so the bar areas
            // sum to 1 over the counted values.
            dataPoints.addPoint(min + index * binSize, point / (n * binSize));
            index++;
        }
        panel = new SvDistributionPanel(this, school, dataPoints);
    }

    public float getData() {
        return meanSv.getValue();
    }

    public float getStdDevSv() {
        return stdDevSv.getValue();
    }

    public float getSkewnessSv() {
        return skewnessSv.getValue();
    }

    public float getMeanLogSv() {
        return meanLogSv.getValue();
    }

    public float getMinFrequency() {
        return minFrequency.getValue();
    }

    public float getMaxFrequency() {
        return maxFrequency.getValue();
    }

    @Override
    public List<? extends Value> getChildren() {
        return List.of(meanSv, stdDevSv, skewnessSv, meanLogSv, minFrequency, maxFrequency);
    }

    @Override
    public DetailPanel createDetailPanel() {
        // The default panel is used until a render has built a histogram panel.
        return (panel != null) ? panel : super.createDetailPanel();
    }

    @Nullable
    SvDistributionPanel getPanel() {
        return panel;
    }
}
