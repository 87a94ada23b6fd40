/*
 * Stores a school's area in one ping as GridMath.computeCellArea gives it from the school's mask
 * and the ping. AreaAllPingsAspect averages these values over the school's pings.
 */
package no.torteno.aspect.area;

import java.util.List;

import no.torteno.aspect.ColumnItem;
import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.korona.util.value.FloatValue;
import no.torteno.korona.util.value.Value;
import no.torteno.playback.GridMath;
import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.PingCache;
import no.torteno.school.School;

/** The area of the school's cells in one ping. */
public final class AreaPerPingAspect extends ColumnItem {

    private final FloatValue area = new AreaUnit();

    AreaPerPingAspect(AreaPerPingSource source) {
        super(source);
    }

    /** In square metres. */
    public float getArea() {
        return area.getFloat();
    }

    @Override
    public List<? extends Value> getValues() {
        return List.of(area);
    }

    @Override
    public void compute(School school, MaskSet mask, PingCache schedule, Ping ping,
            ProfosTransducerSettings transform) {
        // Only the mask and the ping are used; the school, schedule and transducer settings play
        // no part in the area.
        area.set(GridMath.computeCellArea(mask, ping));
    }
}
