/*
 * Finds, for a ping, the smallest or largest column or row among the channels that hold at least
 * one sample, shifted to count from 1. All four public methods share bound, which picks columnOf
 * or rowOf and min or max. A missing setup, a missing configuration or no channel with samples
 * each yields 0.
 */
package no.torteno.promus.sonar.util;

import java.util.function.IntUnaryOperator;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.promus.echo.EchoConfiguration;

/**
 * The beams of a ping that hold data: the first and last column (horizontal beam) and row (vertical beam), counted
 * from 1 as in the CON1 configuration. A ping without its configuration or without data gives 0.
 */
public final class BeamRange {

    private BeamRange() {
    }

    public static int firstHorizontalBeam(Ping ping) {
        return bound(ping, true, true);
    }

    public static int lastHorizontalBeam(Ping ping) {
        return bound(ping, true, false);
    }

    public static int firstVerticalBeam(Ping ping) {
        return bound(ping, false, true);
    }

    public static int lastVerticalBeam(Ping ping) {
        return bound(ping, false, false);
    }

    private static int bound(Ping ping, boolean column, boolean first) {
        EchoConfiguration config = ping.getSetup() == null ? null : ping.getSetup().getComponent(EchoConfiguration.class);
        if (config == null) {
            return 0;
        }
        IntUnaryOperator beam = column ? config::columnOf : config::rowOf;
        var beams = ping.streamChannelData().filter(c -> c.getSampleCount() > 0).mapToInt(ChannelData::getChannel)
                .map(beam).map(b -> b + 1);
        // min and max each consume the stream, so only one is taken, and orElse(0) covers the
        // empty case.
        return (first ? beams.min() : beams.max()).orElse(0);
    }
}
