package no.torteno.school.processing.aspect.pings;

import java.util.List;

import no.torteno.korona.util.table.Column;
import no.torteno.korona.util.table.CountColumn;
import no.torteno.school.data.schedule.SchoolSchedule;
import no.torteno.school.School;
import no.torteno.aspect.AllPingsAspect;
import no.torteno.aspect.Aspects;
import no.torteno.school.detection.MaskMap;
import no.torteno.tools.param.ParameterName;

/**
 * Whole-school count of the pings that hold a mask.
 */
public final class PingsItem extends AllPingsAspect {

    private static final ParameterName pingsKey = new ParameterName("Pings");

    private final CountColumn pings = new CountColumn(pingsKey, "");

    public PingsItem(PingsSource source) {
        super(source);
    }

    public int getCount() {
        return pings.getValue();
    }

    @Override
    public List<? extends Column> getColumns() {
        return List.of(pings);
    }

    @Override
    public void update(
        School school, MaskMap masks, SchoolSchedule schedule, Aspects result
    ) {
        // Counts one entry per masked ping, so an empty mask map gives zero.
        pings.setValue(masks.getMasks().size());
    }

}
