/*
 * Holds the grow and school criteria as editable parameters in one group, and turns their current
 * values into the objects a grow run uses: a chained GrowRule for a given seed ping, and an
 * Acceptance test for finished masks. Values are read each time createRule, volumeRange or
 * createChannelRule is called, so a changed parameter affects only objects built afterwards. The
 * Sv range from minSv and maxSv is checked by the VolumeRule inside the grow rule, and volumeRange
 * also exposes that range to callers in the package.
 */
package no.torteno.prombe.lsss.engine.grow;

import java.util.Collection;

import no.torteno.korona.data.model.PingRef;
import no.torteno.prombe.lsss.engine.grow.rule.GrowRule;
import no.torteno.prombe.lsss.engine.grow.rule.MaxLimitRule;
import no.torteno.prombe.lsss.engine.grow.rule.MinValueRule;
import no.torteno.prombe.lsss.engine.grow.rule.SampleRangeRule;
import no.torteno.prombe.lsss.engine.grow.rule.VolumeRule;
import no.torteno.prombe.lsss.engine.filter.acceptance.Acceptance;
import no.torteno.prombe.lsss.engine.filter.acceptance.MinSpanAcceptance;
import no.torteno.prombe.lsss.engine.filter.acceptance.ThresholdAcceptance;
import no.torteno.prombe.settings.transducer.TransducerSettings;
import no.torteno.tools.parameters.Constraint;
import no.torteno.tools.parameters.FloatParameter;
import no.torteno.tools.parameters.IntParameter;
import no.torteno.tools.parameters.Parameter;
import no.torteno.tools.parameters.ParameterCollector;
import no.torteno.tools.parameters.ParameterGroup;
import no.torteno.tools.parameters.ParameterKey;
import no.torteno.tools.parameters.Section;
import no.torteno.tools.parameters.Spacer;
import no.torteno.tools.parameters.Unit;
import no.torteno.tools.range.FloatRange;

public class GrowParameters extends ParameterGroup {
    public final Section growCriteria = new Section("Grow criteria");
    /**
     * Passed to SampleRangeRule as the half-width of the allowed ping window: with the default 20
     * and a seed at ping index 100, only pings 80 to 120 can be grown into; a value of 0 keeps
     * growth on the seed ping.
     */
    public final IntParameter maxPingsFromSeed = new IntParameter(new ParameterKey("MaxPingsFromSeed", "Max pings from seed"), 20,
        Unit.COUNT, "", Constraint.atLeast(0));
    /**
     * minSv and maxSv form the FloatRange returned by volumeRange, default -58 to -35 dB, which
     * VolumeRule checks for each sample.
     */
    public final FloatParameter minSv = new FloatParameter(new ParameterKey("MinSv", "Min Sv"), -58.0f, Unit.DECIBEL, "");
    public final FloatParameter maxSv = new FloatParameter(new ParameterKey("MaxSv", "Max Sv"), -35.0f, Unit.DECIBEL, "");
    public final Spacer extras = Spacer.create();

    public final Section schoolCriteria = new Section("School criteria");
    /**
     * Given to MinSpanAcceptance; the constraint keeps it at 1 or more.
     */
    public final IntParameter minPingCount = new IntParameter(new ParameterKey("MinPingCount", "Min pings"),
        3, Unit.COUNT, "", Constraint.atLeast(1));
    /**
     * Given to ThresholdAcceptance, which is chained after the span test.
     */
    public final FloatParameter minVolume = new FloatParameter(new ParameterKey("MinVolume", "Min volume"),
        100.0f, Unit.CUBIC_METRE, "", Constraint.atLeast(0.0f));

    public GrowParameters() {
        super(new ParameterKey("GrowParameters"));
    }

    public Collection<? extends Parameter<?>> getCriteria() {
        // The collector is built over this group, and collect returns what it gathers from it.
        ParameterCollector bld = new ParameterCollector(this);
        return bld.collect();
    }

    public GrowRule createRule(PingRef ping, TransducerSettings settings) {
        // The four rules are joined with GrowRule.and, so a sample passes only if each one
        // accepts; they are tested left to right and testing stops at the first refusal. The
        // minimum value comes from the transducer settings, not from this group. Each call makes a
        // new MaxLimitRule, so its per-ping cache lasts only as long as the returned rule.
        return new SampleRangeRule(ping, maxPingsFromSeed.getValue())
            .and(new MinValueRule(settings.threshold.getValue()))
            .and(new MaxLimitRule())
            .and(new VolumeRule(volumeRange()));
    }

    FloatRange volumeRange() {
        // Built fresh on every call; no range is cached.
        return FloatRange.of(minSv.getValue(), maxSv.getValue());
    }

    public Acceptance createChannelRule() {
        // The span test is chained first, then the volume threshold.
        return new MinSpanAcceptance(minPingCount.getValue())
            .and(new ThresholdAcceptance(minVolume.getValue()));
    }

}
