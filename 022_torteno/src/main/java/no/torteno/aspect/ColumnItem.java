package no.torteno.aspect;

import no.torteno.school.School;
import no.torteno.sonar.data.display.ViewTransform;
import no.torteno.sonar.data.ping.PingContext;
import no.torteno.sonar.data.ping.SchoolSchedule;
import no.torteno.sonar.data.ping.buffer.PingBuffer;

/**
 * An aspect of a school in one ping: an item of that ping's {@link PerPingList}.
 */
public abstract class ColumnItem extends AspectResult {

    protected ColumnItem(PerPingSource source) {
        super(source);
    }

    /**
     * @param mask the school's samples in the ping
     * @param settings the ping's settings from the schedule
     */
    public abstract void compute(School school, PingBuffer mask, SchoolSchedule schedule, PingContext settings,
            ViewTransform transform);
}
