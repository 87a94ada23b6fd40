/*
 * Holds the id of a paired school in one integer column that compute leaves untouched. The value
 * changes only through setId, and getId reads it back.
 */
package no.torteno.school.processing.aspect.id;

import java.util.List;

import no.torteno.aspect.AllPingsAspect;
import no.torteno.aspect.Aspects;
import no.torteno.korona.util.value.IntValue;
import no.torteno.korona.util.value.Value;
import no.torteno.profos.model.PingCache;
import no.torteno.school.School;
import no.torteno.school.detection.MaskMap;

/**
 * The id of the school of the other beam type this school is paired with; -1 while it has none. The pairing is
 * set by the overlap resolution, not computed from the pings.
 */
public final class MatchingIdItem extends AllPingsAspect {

    private final IntValue id;

    MatchingIdItem(MatchingIdSource source) {
        super(source);
        id = new IntValue(source.getLabel(), "");
    }

    public int getId() {
        return id.getInt();
    }

    public void setId(int id) {
        // Setting overwrites any earlier pairing, and the value is stored as given, with no check
        // against existing schools.
        this.id.set(id);
    }

    @Override
    public List<? extends Value> getValues() {
        return List.of(id);
    }

    /** Keeps the pairing it has. */
    @Override
    public void compute(School school, MaskMap masks, PingCache schedule, Aspects perPing) {
    }
}
