package no.torteno.promus.lsss.grow;

import java.util.Comparator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.ToDoubleFunction;

import no.torteno.tools.param.Unit;

/**
 * A criterion for school growth.
 */
public final class GrowthCriterion {

    /**
     * A human-readable name of the criterion.
     */
    public final String name;
    /**
     * The unit associated with the criterion.
     */
    public final Unit unit;
    /**
     * Function for obtaining the score of a school w.r.t. the criterion.
     */
    public final ToDoubleFunction<School> scoreFunction;
    /**
     * Supplies the comparator for this criterion.
     */
    private final Supplier<Comparator<School>> comparatorSupplier;
    /**
     * A function for obtaining a readable indicator value of a school w.r.t.
     * this criterion.
     */
    public final Function<School, String> labelFunction;

    /**
     * Suffix for the label.
     */
    private final String suffix;

    /**
     * Whether this criterion is enabled.
     */
    public boolean enabled;
    
    GrowthCriterion(final String name, 
            final Unit unit, 
            final ToDoubleFunction<School> scoreFunction, 
            final Function<School, String> labelFunction,
            final String suffix) {
        // The default comparator orders schools by ascending score.
        this(name, unit, scoreFunction, () -> Comparator.comparingDouble(scoreFunction), labelFunction, suffix);
    }

    GrowthCriterion(final String name,
            final Unit unit,
            final ToDoubleFunction<School> scoreFunction,
            final Supplier<Comparator<School>> comparatorSupplier,
            final Function<School, String> labelFunction,
            final String suffix) {
        this.name = name;
        this.unit = unit;
        this.scoreFunction = scoreFunction;
        this.comparatorSupplier = comparatorSupplier;
        this.labelFunction = labelFunction;
        this.suffix = suffix;
    }

    /**
     * Returns a comparator for this criterion.
     *
     * @return a comparator for this criterion
     */
    final Comparator<School> getComparator() {
        // A new comparator is obtained from the supplier on every call.
        return comparatorSupplier.get();
    }

    /**
     * Formats a school value w.r.t. this criterion.
     *
     * @param school a school
     * @return a formatted string of this value
     */
    final String format(final School school) {
        final String label = labelFunction.apply(school);
        // An empty suffix returns the label alone; otherwise a space joins them, e.g. label "12.5"
        // and suffix "m" give "12.5 m".
        return suffix.isEmpty() ? label : label + ' ' + suffix;
    }
}
