/*
 * Computes sV statistics for one ping. It gathers the linear and log sV samples inside each
 * included grid cell's filter ranges and stores their mean, standard deviation, skewness and the
 * frequency span in float fields. apply also builds a normalized histogram of the log values as a
 * DistributionPanel, which createDetails returns in place of the default details. Fields and panel
 * keep their last values between calls.
 */
package no.torteno.promus.lsss.aspects.sv;

import java.util.Arrays;
import java.util.List;

import no.torteno.korona.data.echo.PingData;
import no.torteno.korona.data.echo.beam.samples.BeamData;
import no.torteno.korona.model.filter.DistributionFilter;
import no.torteno.promus.echogram.Ping;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.lsss.aspects.DetailsView;
import no.torteno.promus.lsss.aspects.StatefulSection;
import no.torteno.promus.raw.datagram.GridSpec;
import no.torteno.tools.logging.Log;
import no.torteno.tools.progress.ProgressListener;
import no.torteno.tools.tree.NodeName;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.jetbrains.annotations.Nullable;

public class SvStatistics extends StatefulSection {
    private final no.torteno.korona.model.fields.FloatField meanSv = new no.torteno.korona.model.fields.FloatField(new NodeName("MeanSv", "Mean sv"), "sv", "%.1f");
    private final no.torteno.korona.model.fields.FloatField stdDevSv = new no.torteno.korona.model.fields.FloatField(new NodeName("StdDevSv", "Standard deviation sv"), "sv", "%.1f");
    private final no.torteno.korona.model.fields.FloatField skewnessSv = new no.torteno.korona.model.fields.FloatField(new NodeName("SkewnessSv", "Skewness sv"), "sv", "%.1f");
    private final no.torteno.korona.model.fields.FloatField meanLogSv = new no.torteno.korona.model.fields.FloatField(new NodeName("MeanLogSv", "Mean log sv"), "logsv", "%.1f");
    private final no.torteno.korona.model.fields.FloatField stdDevLogSv = new no.torteno.korona.model.fields.FloatField(new NodeName("StdDevLogSv", "Standard deviation log sv"), "logsv", "%.1f");
    private final no.torteno.korona.model.fields.FloatField skewnessLogSv = new no.torteno.korona.model.fields.FloatField(new NodeName("SkewnessLogSv", "Skewness log sv"), "logsv", "%.1f");
    private final no.torteno.korona.model.fields.FloatField minFrequency = new no.torteno.korona.model.fields.FloatField(new NodeName("MinFrequency", "Minimum frequency"), "Hz", "%.0f");
    private final no.torteno.korona.model.fields.FloatField maxFrequency = new no.torteno.korona.model.fields.FloatField(new NodeName("MaxFrequency", "Maximum frequency"), "Hz", "%.0f");
    /**
     * Null until apply reaches the histogram step; each complete apply replaces it.
     */
    @Nullable private DetailsView histogramPanel;

    public SvStatistics(DistributionPingSpec parent) {
        super(parent);
    }

    @Override
    public void apply(School school, Ping ping, PingData data, ProgressListener pl, boolean selectionChanged) {
        DescriptiveStatistics stat = new DescriptiveStatistics();
        DescriptiveStatistics logStat = new DescriptiveStatistics();
        final GridSpec gridSpec = data.getDatagrams().find(GridSpec.class);
        // Without a grid no field is touched, so values from an earlier apply remain.
        if (gridSpec == null) {
            Log.LOGGER.warning("No CON1-datagram");
            return;
        }
        // Seeds for the min/max scan. If no included cell has beam data, the minimum stays
        // Float.MAX_VALUE and the maximum stays 0.
        minFrequency.setValue(Float.MAX_VALUE);
        maxFrequency.setValue(0.0F);
        for (int i = 0; i < gridSpec.getRowCount(); i++) {
            for (int j = 0; j < gridSpec.getColumnCount(); j++) {
                if (ping.isIncluded(i, j)) {
                    DistributionFilter fd = ping.getFilter(i, j);
                    BeamData dt = data.getBeam(gridSpec.getIndex(i, j));
                    if (dt != null) {
                        minFrequency.setValue(Math.min(minFrequency.getValue(), dt.getFrequency()));
                        maxFrequency.setValue(Math.max(maxFrequency.getValue(), dt.getFrequency()));
                        int ss = dt.getSampleCount();
                        float sv[] = dt.getSv();
                        float logSv[] = dt.getLogSv();
                        int off = dt.getSampleOffset();
                        // consecutive start/end pairs of sample ranges
                        int r[] = fd.getRanges().toArray();
                        // Ranges are absolute sample indices read two at a time, so r needs an
                        // even length, and both ends are clamped to off..ss+off. Example: off 100,
                        // ss 50 and range 90 to 160 give start 100 and end 150, reading sv[0] to
                        // sv[49]. A range wholly beyond the beam adds nothing.
                        for (int k = 0; k < r.length;) {
                            int start = Math.max(off, Math.min(r[k++], ss + off));
                            int end = Math.min(r[k++], ss + off);
                            for (int l = start; l < end; l++) {
                                stat.addValue(sv[l - off]);
                                logStat.addValue(logSv[l - off]);
                            }
                        }
                    }
                }
            }
        }
        // With no collected samples these are NaN, and skewness is NaN whenever fewer than three
        // values were added.
        meanSv.setValue(stat.getMean());
        stdDevSv.setValue(stat.getStandardDeviation());
        skewnessSv.setValue(stat.getSkewness());
        meanLogSv.setValue(logStat.getMean());
        stdDevLogSv.setValue(logStat.getStandardDeviation());
        skewnessLogSv.setValue(logStat.getSkewness());
        // normalized histogram of log sv, bins of width step starting at min
        no.torteno.tools.chart.DataSeries ss = new no.torteno.tools.chart.DataSeries();
        // Forty bins of width 1 start at -65. A value of -30.4 gives index 34, while -25 gives 40
        // and is dropped along with any other index outside the array.
        float min = -65.0f;
        float step = 1.0f;
        float[] values = new float[40];
        int count = 0;
        for (double d: logStat.getSortedValues()) {
            int i = (int) ((d - min) / step);
            if (i >= 0 && i < values.length) {
                values[i]++;
                count++;
            }
        }
        int i = 0;
        for (float f: values) {
            // Each point sits at its bin's left edge, and dividing by count times step makes the
            // bins sum to 1 once multiplied by step; with count 0 every point is NaN.
            ss.add(min + step * (i++), f / (count * step));
        }
        // A new panel is built on each apply, replacing the one createDetails returns.
        histogramPanel = new DistributionPanel(this, ss);
    }

    public float getMeanSv() {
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

    public float getStdDevLogSv() {
        return stdDevLogSv.getValue();
    }

    public float getSkewnessLogSv() {
        return skewnessLogSv.getValue();
    }

    public float getMinFrequency() {
        return minFrequency.getValue();
    }

    public float getMaxFrequency() {
        return maxFrequency.getValue();
    }

    @Override
    public List<? extends no.torteno.korona.model.fields.Field> getItems() {
        return Arrays.asList(meanSv, stdDevSv, skewnessSv, meanLogSv, stdDevLogSv, skewnessLogSv, minFrequency, maxFrequency);
    }

    /**
     * Falls back to the parent's details until apply has produced a histogram.
     */
    @Override
    public DetailsView createDetails() {
        return (null != histogramPanel) ? histogramPanel : super.createDetails();
    }

}
