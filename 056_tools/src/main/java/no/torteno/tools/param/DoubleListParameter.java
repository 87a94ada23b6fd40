/*
 * A list parameter of doubles, with each item parsed and formatted by the shared double converter
 * and no item validator.
 */
package no.torteno.tools.param;

import com.google.common.collect.ImmutableList;

public class DoubleListParameter extends ListParameter<Double> {

    public DoubleListParameter(ParameterName key, ImmutableList<Double> items, Unit unit, String label) {
        super(key, items, unit, label, Converters.DOUBLE);
    }

}
