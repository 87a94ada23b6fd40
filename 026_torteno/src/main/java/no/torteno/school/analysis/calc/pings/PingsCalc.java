/*
 * Records how many samples a school event has as a single integer field, overwriting it on each
 * updateSchool call.
 */
package no.torteno.school.analysis.calc.pings;

import java.util.Collections;
import java.util.List;

import no.torteno.korona.model.field.Field;
import no.torteno.korona.model.field.IntField;
import no.torteno.school.School;
import no.torteno.school.analysis.calc.SchoolCalc;
import no.torteno.school.analysis.calc.SchoolFragments;
import no.torteno.school.analysis.event.Attachment;
import no.torteno.school.data.model.SchoolPlan;
import no.torteno.tools.text.Label;

/**
 * Number of pings of an event.
 */
public class PingsCalc extends SchoolCalc {

    private static final Label label = new Label("Pings");

    private final IntField pingCount = new IntField(label, "");

    public PingsCalc(PingsSpec spec) {
        super(spec);
    }

    public int getPingCount() {
        return pingCount.getValue();
    }

    @Override
    public List<? extends Field> getFields() {
        // A one-element list, so this calc exposes only the ping count.
        return Collections.<Field>singletonList(pingCount);
    }

    @Override
    public void updateSchool(School school, Attachment event,
                                SchoolPlan plan, SchoolFragments schoolFragments) {
        // Counts the entries of the event's sample map, one per attribute key, so an event with no
        // samples gives 0.
        pingCount.setValue(event.getSamples().size());
    }

}
