package no.torteno.prombe.lsss.ping2;

/**
 * Receives masked sample ranges.
 */
interface MaskedRangeConsumer {

    /**
     * @param from lower limit index (included)
     * @param to upper limit index (excluded)
     */
    void maskedRange(int from, int to);

}
