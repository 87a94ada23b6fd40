/*
 * Single-method contract that creates a MaskedRangeSource for a given ping.
 */
package no.torteno.prombe.lsss.layer;

import no.torteno.korona.data.ping.Ping;

interface SegmentFactory {
    MaskedRangeSource createMaskSource(Ping ping);
}
