/*
 * Holds one value of an item as public final fields: a header name and unit, a function giving the
 * number to sort by, and one giving the display text.
 */
package no.torteno.tools.values;

import java.util.function.Function;
import java.util.function.ToDoubleFunction;

import no.torteno.tools.param.Unit;

/**
 * One value of an item, as a table shows it: its name and unit, its number (for sorting) and its text.
 */
public abstract class ValueDescriptor<T> {
    public final String name;
    public final Unit unit;
    public final ToDoubleFunction<T> toDouble;
    public final Function<T, String> toText;

    protected ValueDescriptor(String name, Unit unit, ToDoubleFunction<T> toDouble, Function<T, String> toText) {
        this.name = name;
        this.unit = unit;
        this.toDouble = toDouble;
        this.toText = toText;
    }

    /**
     * The name with the unit's symbol, when it has one: "Volume [m³]".
     */
    public String getDescription() {
        // Without a symbol the description is the bare name, with no brackets.
        return unit.getSymbol().isEmpty() ? name : name + " [" + unit.getSymbol() + "]";
    }
}
