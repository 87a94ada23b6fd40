/*
 * Per-ping source named "Time", the same name TimeRangeSource uses. getAspect and getResult each
 * call createItem and so hand back a new TimeItem on every request.
 */
package no.torteno.school.processing.aspect.time;

import no.torteno.aspect.AspectResult;
import no.torteno.aspect.ColumnItem;
import no.torteno.aspect.PerPingSource;
import no.torteno.tools.param.ParameterName;

public final class TimeItemSource extends PerPingSource {

    public TimeItemSource() {
        super(new ParameterName("Time"));
    }

    public TimeItem createItem() {
        return new TimeItem(this);
    }

    @Override
    public ColumnItem getAspect() {
        return createItem();
    }

    @Override
    public AspectResult getResult() {
        return createItem();
    }

}
