package no.torteno.prombe.lsss.ping2;

import no.torteno.korona.data.ping.acoustic.beam.Beam;

/**
 * Ranges are sample indices within one beam, half-open per MaskedRangeConsumer.
 */
interface MaskedRangeSource {
    
    /**
     * Calls given consumer for each masked range.
     */
    void forEachMaskedRange(Beam seg, MaskedRangeConsumer consumer);
    
}
