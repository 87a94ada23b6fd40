/*
 * Computes one mean Sv for a school by feeding every ping's mask into a single shared sum and
 * count, then converting once to dB. Each ping is looked up in the schedule by its entry.
 */
package no.torteno.school.stats;

import java.util.List;
import java.util.Map;

import no.torteno.aspect.AllPingsAspect;
import no.torteno.aspect.Aspects;
import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.korona.util.value.FloatValue;
import no.torteno.korona.util.value.Value;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.PingCache;
import no.torteno.school.School;
import no.torteno.school.detection.MaskMap;

/**
 * The mean Sv of all the school's samples over its pings, each sample weighted equally (averaged in the linear
 * domain).
 */
public final class SvValueBuilder extends AllPingsAspect {

    private final FloatValue sv = new MeanSv();

    SvValueBuilder(SvValue source) {
        super(source);
    }

    public float getSv() {
        return sv.getValue();
    }

    @Override
    public List<? extends Value> getValues() {
        return List.of(sv);
    }

    @Override
    public void compute(School school, MaskMap masks, PingCache schedule, Aspects perPing) {
        double[] sum = new double[2];
        for (Map.Entry<DataEntry, MaskSet> entry : masks.getMasks().entrySet()) {
            // Pooling means a ping with more samples weighs more: one sample at -50 dB and three
            // at -60 dB give about -54.9 dB.
            SecondValueBuilder.addLinear(entry.getValue(), schedule.getPing(entry.getKey()), sum);
        }
        sv.setValue(SecondValueBuilder.meanDb(sum));
    }
}
