/*
 * Refuses samples already claimed, either by a school in the registry or by a mask passed to
 * markChanged. On the first canGoTo for a ping, it merges every school's mask for that ping into
 * one PingBeams and caches it. Schools added to the registry later reach that cache only through
 * markChanged.
 */
package no.torteno.prombe.lsss.engine.grow.rule;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import no.torteno.korona.data.model.Ping;
import no.torteno.korona.data.model.PingRef;
import no.torteno.korona.data.model.channel.values.ChannelData;
import no.torteno.prombe.lsss.engine.schools.PingBeams;
import no.torteno.prombe.lsss.engine.schools.PingMask;
import no.torteno.prombe.lsss.engine.schools.SchoolRegistry;
import no.torteno.prombe.lsss.engine.grow.PingPoint;

public class ChannelStateRule implements GrowRule {
    private final SchoolRegistry source;
    /**
     * Built lazily, one entry per ping, on first use.
     */
    private final Map<PingRef, PingBeams> states = new HashMap<>();

    public ChannelStateRule(SchoolRegistry source) {
        this.source = source;
    }

    @Override
    public boolean canGoTo(Ping ping, ChannelData data, PingPoint point) {
        PingRef ref = ping.getRef();
        PingBeams beams = states.get(ref);
        if (beams == null) {
            beams = new PingBeams(ping);
            source.getSchools().stream()
                .map(s -> s.getMask().getMasks().get(ref))
                .filter(Objects::nonNull)
                .forEach(beams::merge);
            states.put(ref, beams);
        }
        var channel = beams.getBeam(point.channel());
        // A channel with no claimed beam accepts every sample.
        return channel == null || !channel.contains(point.sampleIndex());
    }

    public void markChanged(PingMask mask) {
        mask.getMasks().forEach((ref, beams) -> {
            PingBeams current = states.get(ref);
            // A mask for a ping with no cached state is skipped here; that state, when built
            // later, comes only from the registry's schools.
            if (current != null) {
                current.merge(beams);
            }
        });
    }
}
