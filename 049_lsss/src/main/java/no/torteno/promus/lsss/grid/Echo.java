package no.torteno.promus.lsss.grid;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.util.mask.ChannelMask;
import no.torteno.tools.range.IntRange;

/**
 * Represents an echo sample for a given layer range.
 *
 */
public record Echo( IntRange layerRange, ChannelData echogram, ChannelMask mask, long pingNumber, float angle ) {
}
