/*
 * Callback that receives one int range per call, as a start and an end.
 */
package no.torteno.prombe.lsss.layer;

interface RangeVisitor {
    void maskedRange(int start, int end);
}
