/*
 * Sums nucleus counts over all NucleiAnalyzer aspects of a school and finds the largest and
 * smallest relative nucleus sizes among them. Work happens only when render is called with
 * startingAnalysis set; otherwise the previous values stay.
 */
package no.torteno.promus.lsss.c.a.a.nuclei;

import java.util.List;

import no.torteno.korona.util.value.FloatValue;
import no.torteno.korona.util.value.IntValue;
import no.torteno.korona.util.value.Value;
import no.torteno.korona.data.util.transform.PingTransform;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.lsss.school.SaveJobScheduler;
import no.torteno.promus.lsss.grow.School;
import no.torteno.promus.lsss.c.a.render.Renderer;
import no.torteno.promus.lsss.c.a.render.Section;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.concurrent.CancelToken;

public final class NucleiStatistics extends Renderer {

    private final IntValue totalNuclei = new IntValue(new ParameterName("TotalNbrHNuclei", "Total # nuclei"), "");
    private final FloatValue maxVolume = new FloatValue(new ParameterName("MaxVolume", "Max volume"), "%", "%.2f");
    private final FloatValue minVolume = new FloatValue(new ParameterName("MinVolume", "Min volume"), "%", "%.2f");

    NucleiStatistics(Section<? extends Renderer> owner) {
        super(owner);
    }

    @Override
    public void render(School school, PingTransform sampler, EchoConfiguration config, CancelToken monitor,
                       boolean startingAnalysis, SaveJobScheduler callback) {
        if (startingAnalysis) {
            // The extremes start at opposite ends of the float range so the first size replaces
            // both. For example, sizes 2.5 and 7.0 give a max of 7.0 and a min of 2.5.
            maxVolume.setValue(-Float.MAX_VALUE);
            minVolume.setValue(Float.MAX_VALUE);
            totalNuclei.setValue(0);
            for (NucleiAnalyzer nuclei : school.getAspectsOfType(NucleiAnalyzer.class)) {
                totalNuclei.setValue(totalNuclei.getValue() + nuclei.getData());
                // The raw cast relies on relativeSize holding FloatValue elements, which is what
                // NucleiAnalyzer adds.
                for (FloatValue value : (List<FloatValue>) (List) nuclei.getRelativeSize().getValues()) {
                    if (value.getValue() > maxVolume.getValue()) {
                        maxVolume.setValue(value.getValue());
                    }
                    if (value.getValue() < minVolume.getValue()) {
                        minVolume.setValue(value.getValue());
                    }
                }
            }
            // With no nuclei the starting sentinels would remain, so both values are set to 0
            // instead.
            if (totalNuclei.getValue() == 0) {
                maxVolume.setValue(0f);
                minVolume.setValue(0f);
            }
        }
    }

    @Override
    public List<? extends Value> getChildren() {
        return List.of(totalNuclei, maxVolume, minVolume);
    }
}
