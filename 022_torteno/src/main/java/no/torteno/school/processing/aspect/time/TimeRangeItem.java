/*
 * Reports when a school starts and stops across all its pings. compute takes the first and last
 * entries of the mask map, which is ordered by data entry, and resolves each key to its ping
 * through the schedule. It then formats the two instants into the start and stop date and time
 * columns with TimeRangeHelper.
 */
package no.torteno.school.processing.aspect.time;

import java.util.List;
import java.util.Map;
import java.util.NavigableMap;

import no.torteno.korona.util.value.Value;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.PingCache;
import no.torteno.school.School;
import no.torteno.aspect.AllPingsAspect;
import no.torteno.aspect.Aspects;
import no.torteno.school.detection.MaskMap;
import no.torteno.tools.param.ParameterName;

final class TimeRangeItem extends AllPingsAspect {

    private static final ParameterName startDateKey = new ParameterName("StartDate");
    private static final ParameterName startTimeKey = new ParameterName("StartTime");
    private static final ParameterName stopDateKey = new ParameterName("StopDate");
    private static final ParameterName stopTimeKey = new ParameterName("StopTime");

    private final DateColumn startDate = new DateColumn(startDateKey);
    private final TimeColumn startTime = new TimeColumn(startTimeKey);
    private final DateColumn stopDate = new DateColumn(stopDateKey);
    private final TimeColumn stopTime = new TimeColumn(stopTimeKey);

    TimeRangeItem(TimeRangeSource source) {
        super(source);
    }

    @Override
    public List<? extends Value> getValues() {
        return List.of(startDate, startTime, stopDate, stopTime);
    }

    @Override
    public void compute(
        School school, MaskMap masks, PingCache schedule,
        Aspects result
    ) {
        NavigableMap<DataEntry, ?> maskTree = masks.getMasks();
        Map.Entry<DataEntry, ?> start = maskTree.firstEntry();
        // An empty mask map returns here and leaves all four columns as they were.
        if (start == null) {
            return;
        }
        // If the map has a single entry, first and last are the same ping, so the start and stop
        // columns show identical dates and times.
        Map.Entry<DataEntry, ?> end = maskTree.lastEntry();
        if (end == null) {
            return;
        }
        Ping startRow = schedule.getPing(start.getKey());
        Ping endRow = schedule.getPing(end.getKey());
        // The start columns are filled from the lowest key and the stop columns from the highest.
        TimeRangeHelper.setDateTime(startRow.getInstant(), startDate, startTime);
        TimeRangeHelper.setDateTime(endRow.getInstant(), stopDate, stopTime);
    }

}
