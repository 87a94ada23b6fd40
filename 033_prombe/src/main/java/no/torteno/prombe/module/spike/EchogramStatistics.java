package no.torteno.prombe.module.spike;

import no.torteno.korona.computation.stats.PingStatistics;
import no.torteno.korona.data.annotation.ping.bottom.BottomRanges;
import no.torteno.korona.data.model.PingData;
import no.torteno.korona.data.model.channel.values.ChannelSamples;
import no.torteno.tools.Maximum;
import no.torteno.tools.Minimum;
import no.torteno.tools.Values;

/**
 * Statistics for one beam of one ping, preferring the ping's BottomRanges over the channel's own
 * bottom depth.
 */
public final class EchogramStatistics implements PingStatistics {

    private final PingData echogram;
    private final int beam;
    private final float[] corrections;

    public EchogramStatistics(final PingData echogram, final int beam) {
        this.echogram = echogram;
        this.beam = beam;

        final BottomRanges ba = (BottomRanges) echogram.get(BottomRanges.class);
        // Without BottomRanges the array is empty and hasCorrections is false.
        this.corrections = ba != null ? ba.getRanges() : Values.EMPTY_FLOATS;
    }

    public boolean hasCorrections() {
        return corrections.length > 0;
    }

    public float minCorrection() {
        return Minimum.of(corrections);
    }

    public float maxCorrection() {
        return Maximum.of(corrections);
    }

    public float bottomRange() {
        ChannelSamples ba = echogram.getChannelSamples(beam);

        if (hasCorrections()) {
            // Beams count from 1 here: beam 1 reads entry 0, as PhantomGenerator stores sector i
            // at i - 1. Non-positive entries fall back to the channel's bottom depth, or 0 without
            // samples.
            final float b = corrections[beam - 1];
            if (b > 0f) {
                return b;
            }
        }
        return ba != null ? ba.getBottomDepth() : 0;
    }


}
