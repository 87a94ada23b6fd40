package no.torteno.school.processing.aspect.time;

import java.util.List;

import no.torteno.korona.util.table.Column;
import no.torteno.school.data.analysis.Analysis;
import no.torteno.school.data.schedule.ScheduleRow;
import no.torteno.school.data.schedule.SchoolSchedule;
import no.torteno.school.data.schedule.context.ScheduleContext;
import no.torteno.school.School;
import no.torteno.aspect.ColumnItem;
import no.torteno.tools.param.ParameterName;

/**
 * Date and time of one ping, in the same format as the range columns.
 */
final class TimeItem extends ColumnItem {

    private static final ParameterName dateKey = new ParameterName("Date");
    private static final ParameterName timeKey = new ParameterName("Time");

    private final DateColumn date = new DateColumn(dateKey);
    private final TimeColumn time = new TimeColumn(timeKey);

    TimeItem(TimeItemSource source) {
        super(source);
    }

    @Override
    public List<? extends Column> getColumns() {
        return List.of(date, time);
    }

    @Override
    public void updateRow(
        School school, ScheduleContext context, SchoolSchedule schedule,
        ScheduleRow row, Analysis analyse
    ) {
        // Only the row's instant is used; the school, context and analysis are ignored.
        updateValues(row, schedule);
    }

    @Override
    public boolean updateValues(ScheduleRow row, SchoolSchedule schedule) {
        TimeRangeHelper.setDateTime(row.getInstant(), date, time);
        // Always reports success.
        return true;
    }

}
