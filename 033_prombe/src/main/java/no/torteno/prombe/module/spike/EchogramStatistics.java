/*
 * Per-beam ping statistics, created through the provider that PrombePlugin registers for
 * SectorGrid data. The constructor captures the ping's Bottom ranges once. The correction
 * accessors summarise that whole array, and bottomRange picks one beam's entry from it.
 */
package no.torteno.prombe.module.spike;

import no.torteno.korona.computation.stats.PingStatistics;
import no.torteno.korona.data.ping.Bottom;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.tools.Maxima;
import no.torteno.tools.Minima;
import no.torteno.tools.MathUtils;

/**
 * Statistics for one beam of one ping, preferring the ping's Bottom over the channel's own
 * bottom depth.
 */
public final class EchogramStatistics implements PingStatistics {

    private final Ping echogram;
    private final int beam;
    private final float[] corrections;

    public EchogramStatistics(final Ping echogram, final int beam) {
        this.echogram = echogram;
        this.beam = beam;

        final Bottom bottom = echogram.get(Bottom.class);
        // Without Bottom the array is empty and hasCorrections is false.
        this.corrections = bottom != null ? bottom.getRanges() : MathUtils.EMPTY_FLOATS;
    }

    public boolean hasCorrections() {
        return corrections.length > 0;
    }

    /**
     * The minimum covers every entry, zeros included.
     */
    public float minCorrection() {
        return Minima.min(corrections);
    }

    public float maxCorrection() {
        return Maxima.max(corrections);
    }

    public float bottomRange() {
        ChannelData ba = echogram.getChannel(beam);

        if (hasCorrections()) {
            // Ranges are indexed from beam 1, so beam 2 reads corrections[1]. A positive value is
            // returned as is. A value of 0 or less falls back to the channel's own bottom depth,
            // or to 0 if the ping has no such channel.
            final float b = corrections[beam - 1];
            if (b > 0f) {
                return b;
            }
        }
        return ba != null ? ba.getBottomDepth() : 0;
    }


}
