package no.torteno.prombe.lsss.ping2;

/**
 * Supplies the masked ranges of a ping when the mask texture is uploaded.
 */
interface MaskSource {
    
    /**
     * Called once per series ping, in key order, during each mask upload.
     */
    MaskedRangeSource maskFor(no.torteno.korona.data.ping.PingData aData);
    
}
