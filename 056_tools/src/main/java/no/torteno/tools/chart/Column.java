/*
 * Describes one measure of a row type. It holds a display name, a unit, a function that pulls a
 * double from each row, and a formatter that turns a row into text.
 */
package no.torteno.tools.chart;

import java.text.NumberFormat;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;

import no.torteno.tools.param.Unit;

public class Column<T> {

    final String name;
    final Unit statistic;
    final ToDoubleFunction<T> valueFunction;
    final Function<T, String> formatter;

    public Column(String name, Unit statistic, ToDoubleFunction<T> valueFunction) {
        // The default formatter prints the extracted value with Double.toString, so a value of 2.5
        // becomes "2.5".
        this(name, statistic, valueFunction, d -> Double.toString(valueFunction.applyAsDouble(d)));
    }

    public Column(String name, Unit statistic, ToDoubleFunction<T> valueFunction, NumberFormat format) {
        this(name, statistic, valueFunction, d -> format.format(valueFunction.applyAsDouble(d)));
    }

    public Column(String name, Unit statistic, ToDoubleFunction<T> valueFunction, Function<T, String> formatter) {
        this.name = name;
        this.statistic = statistic;
        this.valueFunction = valueFunction;
        this.formatter = formatter;
    }

    @Override public String toString() {
        return name;
    }

    String getLabel() {
        String stat = statistic.getSymbol();
        // The unit symbol is added in brackets only when it is non-empty. For example, name Speed
        // with symbol m/s gives "Speed [m/s]".
        return stat.isEmpty() ? name : name + " [" + stat + "]";
    }
}
