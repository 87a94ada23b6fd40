/*
 * A ValueDescriptor whose sort number is the value itself and whose text is that same number
 * formatted; for example 3.14159 with two fraction digits shows 3.14.
 */
package no.torteno.tools.values;

import java.text.NumberFormat;
import java.util.function.ToDoubleFunction;

import no.torteno.tools.param.Unit;

/**
 * A number, written with the given format.
 */
public class NumberDescriptor<T> extends ValueDescriptor<T> {

    public NumberDescriptor(String name, Unit unit, ToDoubleFunction<T> value, NumberFormat format) {
        super(name, unit, value, item -> format.format(value.applyAsDouble(item)));
    }
}
