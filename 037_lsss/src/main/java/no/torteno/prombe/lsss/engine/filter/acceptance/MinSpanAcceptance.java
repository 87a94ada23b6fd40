/*
 * Accepts a ping mask only when it stretches over at least minSpan pings, counted by ping index
 * from its first to its last key.
 */
package no.torteno.prombe.lsss.engine.filter.acceptance;

import java.util.NavigableMap;

import no.torteno.korona.data.model.PingKey;
import no.torteno.korona.data.section.DataSection;
import no.torteno.prombe.lsss.engine.schools.PingBeams;
import no.torteno.prombe.lsss.engine.schools.PingMask;

public class MinSpanAcceptance implements Acceptance {
    /**
     * Minimum number of pings, both ends included, that the mask must span.
     */
    private final int minSpan;

    public MinSpanAcceptance(final int minSpan) {
        this.minSpan = minSpan;
    }

    @Override
    public boolean isAcceptable(final PingMask mask, final DataSection dataSection) {
        NavigableMap<PingKey, PingBeams> masks = mask.getMasks();
        // An empty mask has no first or last key, and it is rejected outright.
        if (masks.isEmpty()) {
            return false;
        }
        PingKey start = masks.firstKey();
        PingKey end = masks.lastKey();
        // Number of pings covered by the mask, both ends included
        return end.getIndex() - start.getIndex() + 1L >= this.minSpan;
    }
}
