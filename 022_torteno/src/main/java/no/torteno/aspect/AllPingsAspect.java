/*
 * Base for aspects computed once per school after all its per-ping aspects exist. compute gets the
 * school's masks, the ping cache and the finished per-ping aspects, and subclasses read the
 * per-ping aspects by type.
 */
package no.torteno.aspect;

import no.torteno.profos.model.PingCache;
import no.torteno.school.School;
import no.torteno.school.detection.MaskMap;

/**
 * An aspect of a whole school, computed after its per-ping aspects and from them.
 */
public abstract class AllPingsAspect extends AspectResult {

    protected AllPingsAspect(AllPingsSource source) {
        super(source);
    }

    /**
     * @param perPing the school's aspects, whose per-ping lists are complete
     */
    public abstract void compute(School school, MaskMap masks, PingCache schedule, Aspects perPing);
}
