/*
 * Holds the school's id in one column, computed once over all pings; getId reads the stored value
 * back.
 */
package no.torteno.school.processing.aspect.id;

import java.util.List;

import no.torteno.aspect.AllPingsAspect;
import no.torteno.aspect.Aspects;
import no.torteno.korona.util.value.Value;
import no.torteno.profos.model.PingCache;
import no.torteno.school.School;
import no.torteno.school.detection.MaskMap;
import no.torteno.tools.param.ParameterName;

/**
 * The school's id, one column over all its pings.
 */
public final class IdItem extends AllPingsAspect {

    private final IdColumn id = new IdColumn(new ParameterName("Id"));

    IdItem(IdSource source) {
        super(source);
    }

    public int getId() {
        return id.getValue();
    }

    @Override
    public List<? extends Value> getValues() {
        return List.of(id);
    }

    @Override
    public void compute(School school, MaskMap masks, PingCache schedule, Aspects perPing) {
        // Only the school is read; masks, schedule and per-ping aspects are ignored, so the id is
        // the same before and after recomputation.
        id.setValue(school.getId());
    }
}
