package no.torteno.promus.lsss.grid;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.util.mask.ChannelMask;
import no.torteno.tools.range.IntRange;

/**
 * A segment represents a layer range in a school detection mask. The
 * layer range is a minimal range that is necessary for including the
 * school.
 * <p/>
 * In Promus school mask terms, a school is a series of detections
 * separated by gaps. Each segment represents one detection of
 * such a school.
 * <p/>
 * Each segment is also associated with the instantaneous ship position for
 * the corresponding ping.
 *
 */
public record Segment(long pingNumber, IntRange layerRange, ChannelData echogram, ChannelMask mask, float startOffset, float offsetPerLayer,
        float angle) {

}
