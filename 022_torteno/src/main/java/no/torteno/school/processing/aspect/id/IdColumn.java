/*
 * Integer column that uses -1 as its "no value" marker. The constructor resets it to -1, isSet
 * tests for anything other than -1, and the column is five characters wide.
 */
package no.torteno.school.processing.aspect.id;

import no.torteno.korona.util.value.IntValue;
import no.torteno.tools.param.ParameterName;

final class IdColumn extends IntValue {

    IdColumn(ParameterName name) {
        super(name, "");
        // Starting at -1 makes isSet report false until a real id is stored.
        reset();
    }

    public boolean isSet() {
        return getValue() != -1;
    }

    // -1 marks a missing id
    public void reset() {
        setValue(-1);
    }

    public int getWidth() {
        return 5;
    }

}
