/*
 * Shows the date and time of each ping fragment in two text fields. updateFragment hands the raw
 * ping's time to TimeFormatter, the same helper StartStopCalc uses for an event's first and last
 * samples, so both calcs print the same layout.
 */
package no.torteno.school.analysis.calc.time;

import java.util.Arrays;
import java.util.List;

import no.torteno.korona.model.field.Field;
import no.torteno.school.School;
import no.torteno.school.analysis.calc.FragmentCalc;
import no.torteno.school.data.model.PingSample;
import no.torteno.school.data.model.SchoolPlan;
import no.torteno.school.data.model.attribute.AttributeData;
import no.torteno.school.data.store.SchoolStore;
import no.torteno.tools.text.Label;

/**
 * Date and time of a ping.
 */
class TimeSeriesCalc extends FragmentCalc {

    private static final Label dateLabel
            = new Label("Date");

    private static final Label timeLabel
            = new Label("Time");

    private final DateField date = new DateField(dateLabel);

    private final TimeField time = new TimeField(timeLabel);

    TimeSeriesCalc(TimeDef def) {
        super(def);
    }

    @Override
    public List<? extends Field> getFields() {
        return Arrays.<Field>asList(date, time);
    }

    @Override
    public void updateFragment(School school, AttributeData event,
                                SchoolPlan plan, PingSample raw,
                                SchoolStore store) {
        // Each call overwrites both fields from this ping alone; nothing carries over from earlier
        // pings.
        TimeFormatter.formatStartStop(raw.getTime(), date, time);
    }

}
