/*
 * Holds one school column: its name, column group, numeric value function, display formatter and a
 * mutable visibility flag.
 */
package no.torteno.promus.lsss.school;

import java.util.Comparator;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;

import no.torteno.tools.table.ColumnGroup;

public class SchoolColumn {

    public final String name;
    public final ColumnGroup unit;
    public final ToDoubleFunction<School> valueFunction;
    final Comparator<School> comparator;
    public final Function<School, String> formatter;
    public boolean visible;

    SchoolColumn(final String name, final ColumnGroup unit, final ToDoubleFunction<School> valueFunction,
            final Function<School, String> formatter) {
        this.name = name;
        this.unit = unit;
        this.valueFunction = valueFunction;
        // Sorting compares the numeric values in ascending order, not the formatted strings.
        this.comparator = Comparator.comparingDouble(valueFunction);
        this.formatter = formatter;
    }
}
