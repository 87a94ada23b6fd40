/*
 * Counts the pings a school spans. compute stores the number of entries in the mask map as an
 * integer column, and getCount reads that stored value back. The school, schedule and other
 * aspects passed to compute are not consulted.
 */
package no.torteno.school.processing.aspect.pings;

import java.util.List;

import no.torteno.korona.util.value.IntValue;
import no.torteno.korona.util.value.Value;
import no.torteno.profos.model.PingCache;
import no.torteno.school.School;
import no.torteno.aspect.AllPingsAspect;
import no.torteno.aspect.Aspects;
import no.torteno.school.detection.MaskMap;
import no.torteno.tools.param.ParameterName;

public final class PingsItem extends AllPingsAspect {

    private static final ParameterName pingsKey = new ParameterName("Pings");

    private final IntValue pings = new IntValue(pingsKey, "");

    public PingsItem(PingsSource source) {
        super(source);
    }

    public int getCount() {
        return pings.getValue();
    }

    @Override
    public List<? extends Value> getValues() {
        return List.of(pings);
    }

    @Override
    public void compute(
        School school, MaskMap masks, PingCache schedule, Aspects result
    ) {
        // The map holds one entry per ping, so an empty mask map yields zero. Each call replaces
        // the previous count.
        pings.setValue(masks.getMasks().size());
    }

}
