/*
 * Computes school-level averages of each entry's mean sV, both plain and weighted by the entry's
 * uncorrected volume, along with their decibel forms. render reads each entry's SvDistribution and
 * MorphologyAnalysis through requireOfType, so both results must already exist on every entry. The
 * four results are exposed as child values and through the getters.
 */
package no.torteno.promus.lsss.school.aspects.distribution;

import java.util.List;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.util.value.FloatValue;
import no.torteno.korona.util.value.Value;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.korona.data.util.transform.PingTransform;
import no.torteno.promus.lsss.school.SaveJobScheduler;
import no.torteno.promus.lsss.grow.NtDatePings;
import no.torteno.promus.lsss.grow.School;
import no.torteno.promus.lsss.c.a.render.Renderer;
import no.torteno.promus.lsss.c.a.render.Section;
import no.torteno.promus.lsss.c.a.a.render.MorphologyAnalysis;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.param.ParameterName;

/**
 * Container for the distribution measures.
 *
 */
public final class AverageSvAspect extends Renderer {

    /**
     * The log values hold the decibel conversion of the linear averages, not an average of
     * per-entry decibel values.
     */
    private final FloatValue avgLogSv = new FloatValue(new ParameterName("AvgLogSv", "Average log sV"));
    private final FloatValue avgLogSvWeighted = new FloatValue(new ParameterName("AvgLogSvV", "Average log sV weighted with school volume"));
    private final FloatValue avgSv = new FloatValue(new ParameterName("AvgSv", "Average sV"));
    private final FloatValue avgSvWeighted = new FloatValue(new ParameterName("AvgSvV", "Average sV weighted with school volume"));

    AverageSvAspect(Section<? extends Renderer> parent) {
        super(parent);
    }

    @Override
    public void render(School school,
            PingTransform pings, EchoConfiguration config,
            CancelToken monitor, boolean regrow,
            SaveJobScheduler listener) {
        // The averages are only computed when regrow is set. Other calls leave the values from
        // before untouched.
        if (regrow) {
            // The sums are kept in double even though the inputs and stored results are float.
            double sumSv = 0;
            double sumSvV = 0;
            double sumV = 0;

            // Example: two entries with mean sV 0.002 and 0.004 and volumes 10 and 30 give avgSv
            // 0.003 and a weighted average of (0.02 + 0.12) / 40 = 0.0035.
            for (NtDatePings nt : school.getEntries().values()) {
                // Distribution and volume of the entry
                SvDistribution currSv = nt.requireOfType(SvDistribution.class);
                MorphologyAnalysis currVolume = nt.requireOfType(MorphologyAnalysis.class);
                double svValue = currSv.getData();
                float volValue = currVolume.getUncorrectedVolume();
                sumSv += svValue; //Sum
                sumSvV += svValue * volValue; //Sum
                sumV += volValue; //Sum
            }
            // An empty school yields 0 rather than dividing by zero; likewise, a zero total volume
            // makes the weighted average 0.
            avgSv.setValue(!school.getEntries().isEmpty() ?
                    (sumSv / school.getEntries().size()) : 0);
            avgSvWeighted.setValue((sumV != 0) ? (sumSvV / sumV) : 0d);
            // The decibel value is taken from the average already stored as float, so it carries
            // the float rounding.
            avgLogSv.setValue(ChannelData.toDecibels(!school.getEntries().isEmpty() ?
                    avgSv.getValue() : 0));
            avgLogSvWeighted.setValue(ChannelData.toDecibels((sumV != 0) ? avgSvWeighted.getValue() : 0f));
        }

    }

    @Override
    public List<? extends Value> getChildren() {
        return List.of(avgSv, avgSvWeighted, avgLogSv, avgLogSvWeighted);
    }

    /**
     * Returns the average sv.
     *
     * @return the average sv
     */
    public float getAvgSv() {
        return avgSv.getValue();
    }

    public float getAvgSvWeighted() {
        return avgSvWeighted.getValue();
    }

    public float getAvgLogSv() {
        return avgLogSv.getValue();
    }

    public float getAvgLogSvWeighted() {
        return avgLogSvWeighted.getValue();
    }
}
