/*
 * Averages a school's per-ping areas. compute reads the AreaPerPingAspect from each per-ping list,
 * sums them in double and stores the plain mean in the single value that getValues returns as the
 * aspect's only column.
 */
package no.torteno.aspect.area;

import java.util.List;

import no.torteno.aspect.AllPingsAspect;
import no.torteno.aspect.Aspects;
import no.torteno.aspect.PerPingList;
import no.torteno.korona.util.value.FloatValue;
import no.torteno.korona.util.value.Value;
import no.torteno.profos.model.PingCache;
import no.torteno.school.School;
import no.torteno.school.detection.MaskMap;

/** The mean area of the school over its pings, every ping weighted equally, as the mean depth is. */
public final class AreaAllPingsAspect extends AllPingsAspect {

    private final FloatValue area = new AreaUnit();

    AreaAllPingsAspect(AreaAllPingsSource source) {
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
    public void compute(School school, MaskMap masks, PingCache schedule, Aspects perPing) {
        // Example: per-ping areas 10, 20 and 30 m² sum to 60, and 60 / 3 gives 20.
        double sum = 0;
        for (PerPingList list : perPing.getPerPing().values()) {
            // Each per-ping list must hold an AreaPerPingAspect; both AspectDefinition lists
            // include AreaPerPingSource.
            sum += list.findAspect(AreaPerPingAspect.class).getArea();
        }
        area.set(sum / perPing.getPerPing().size());
    }
}
