/*
 * Fills start and stop date and time fields for a school event from the times of its first and
 * last samples. updateSchool takes the first and last entries of the event's sample map and
 * resolves their keys to ping samples through the plan. TimeFormatter then writes each instant
 * into one date field and one time field.
 */
package no.torteno.school.analysis.calc.time;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;

import no.torteno.korona.model.field.Field;
import no.torteno.school.School;
import no.torteno.school.analysis.calc.SchoolCalc;
import no.torteno.school.analysis.calc.SchoolFragments;
import no.torteno.school.analysis.event.Attachment;
import no.torteno.school.data.model.Attribute;
import no.torteno.school.data.model.PingSample;
import no.torteno.school.data.model.SchoolPlan;
import no.torteno.tools.text.Label;

/**
 * Start and stop time for an event.
 */
class StartStopCalc extends SchoolCalc {

    private static final Label startDateLabel
            = new Label("StartDate");

    private static final Label startTimeLabel
            = new Label("StartTime");

    private static final Label stopDateLabel
            = new Label("StopDate");

    private static final Label stopTimeLabel
            = new Label("StopTime");

    /**
     * Each date field is paired with a time field and filled together with it by one TimeFormatter
     * call.
     */
    private final DateField
            startDate = new DateField(startDateLabel);

    private final TimeField
            startTime = new TimeField(startTimeLabel);

    private final DateField
            stopDate = new DateField(stopDateLabel);

    private final TimeField
            stopTime = new TimeField(stopTimeLabel);

    StartStopCalc(TimeSpec spec) {
        super(spec);
    }

    @Override
    public List<? extends Field> getFields() {
        // Start fields come before stop fields, date before time within each pair.
        return Arrays.<Field>asList(startDate, startTime, stopDate, stopTime);
    }

    @Override
    public void updateSchool(School school, Attachment event,
                                SchoolPlan plan, SchoolFragments schoolFragments) {
        NavigableMap<Attribute, ?> samples = event.getSamples();
        Map.Entry<Attribute, ?> first = samples.firstEntry();
        // There is no first entry only when the map is empty; the method then returns early and
        // the four fields keep whatever text they held.
        if (first == null) {
            return;
        }
        Map.Entry<Attribute, ?> last = samples.lastEntry();
        if (last == null) {
            return;
        }
        // With a single sample, first and last are the same entry, so start and stop show the same
        // time.
        PingSample firstSample = plan.getSample(first.getKey());
        PingSample lastSample = plan.getSample(last.getKey());
        TimeFormatter.formatStartStop(
                firstSample.getTime(), startDate, startTime);
        TimeFormatter.formatStartStop(
                lastSample.getTime(), stopDate, stopTime);
    }

}
