/*
 * All-pings source named "Time", sharing that name with the per-ping TimeItemSource. getAspect and
 * getResult both call createItem, so every call yields a new TimeRangeItem.
 */
package no.torteno.school.processing.aspect.time;

import no.torteno.aspect.AllPingsAspect;
import no.torteno.aspect.AllPingsSource;
import no.torteno.aspect.AspectResult;
import no.torteno.tools.param.ParameterName;

public final class TimeRangeSource extends AllPingsSource {

    public TimeRangeSource() {
        super(new ParameterName("Time"));
    }

    public TimeRangeItem createItem() {
        return new TimeRangeItem(this);
    }

    @Override
    public AllPingsAspect getAspect() {
        return createItem();
    }

    @Override
    public AspectResult getResult() {
        return createItem();
    }

}
