/*
 * Grow rule tagged ACCENT that accepts every mask, whatever the ping, parameters or settings, so
 * it never rejects a region by itself.
 */
package no.torteno.selection.grow.ops;

import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.profos.model.Ping;
import no.torteno.school.detection.SchoolParameters;

/**
 * Regions are rejected if their growth met a cell above 0 dB; the grower decides that from its survey filter, so
 * the rule itself passes every region.
 */
final class ZeroHitRule extends GrowRule {

    ZeroHitRule() {
        super(ACCENT);
    }

    @Override
    boolean accepts(MaskSet mask, Ping ping, SchoolParameters parameters, ProfosTransducerSettings settings) {
        return true;
    }
}
