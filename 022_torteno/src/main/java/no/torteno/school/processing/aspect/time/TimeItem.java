/*
 * Per-ping column item giving the date and time of day of one ping. compute hands the ping to
 * isAvailable. That method formats the ping's instant into the two text columns through
 * TimeRangeHelper and returns true, so the item counts as available for any ping it is given.
 */
package no.torteno.school.processing.aspect.time;

import java.util.List;

import no.torteno.korona.util.value.Value;
import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.PingCache;
import no.torteno.school.School;
import no.torteno.aspect.ColumnItem;
import no.torteno.tools.param.ParameterName;

final class TimeItem extends ColumnItem {

    private static final ParameterName dateKey = new ParameterName("Date");
    private static final ParameterName timeKey = new ParameterName("Time");

    private final DateColumn date = new DateColumn(dateKey);
    private final TimeColumn time = new TimeColumn(timeKey);

    TimeItem(TimeItemSource source) {
        super(source);
    }

    @Override
    public List<? extends Value> getValues() {
        return List.of(date, time);
    }

    @Override
    public void compute(
        School school, MaskSet mask, PingCache schedule,
        Ping row, ProfosTransducerSettings transform
    ) {
        // Only the row's instant is used; the school, mask and transducer are ignored.
        isAvailable(row, schedule);
    }

    @Override
    public boolean isAvailable(Ping row, PingCache schedule) {
        // Both columns are overwritten on every call, so the item always shows the ping it was
        // last given.
        TimeRangeHelper.setDateTime(row.getInstant(), date, time);
        return true;
    }

}
