/*
 * Acceptance tests decide whether a school's ping mask passes, given the data section it was drawn
 * from; they can be chained with and.
 */
package no.torteno.prombe.lsss.engine.filter.acceptance;

import no.torteno.korona.data.section.DataSection;
import no.torteno.prombe.lsss.engine.schools.PingMask;

public interface Acceptance {
    boolean isAcceptable(PingMask mask, DataSection dataSection);

    /**
     * Returns a test that passes only when both pass; && short-circuits, so other is not evaluated
     * once this test has rejected the mask.
     */
    default Acceptance and(Acceptance other) {
        return (mask, dataSection) -> Acceptance.this.isAcceptable(mask, dataSection) && other.isAcceptable(mask, dataSection);
    }
}
