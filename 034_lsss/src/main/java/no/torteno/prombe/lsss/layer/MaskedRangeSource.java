/*
 * Single-method contract that passes one channel's data and a RangeVisitor to its implementer.
 */
package no.torteno.prombe.lsss.layer;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;

interface MaskedRangeSource {
    void forEachMaskedRange(ChannelData angle, RangeVisitor visitor);
}
