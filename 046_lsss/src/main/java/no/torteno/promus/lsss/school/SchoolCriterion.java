/*
 * Pairs the display name, unit and interval of a range option with a function that reads one float
 * from a GrownSchool. evaluate tests that value against the interval and, when it is rejected,
 * writes the reason to an optional log.
 */
package no.torteno.promus.lsss.school;

import no.torteno.promus.lsss.school.grown.GrownSchool;
import no.torteno.tools.function.ToFloatFunction;
import no.torteno.tools.numeric.Interval;
import no.torteno.tools.options.RangeOption;
import no.torteno.tools.options.Unit;

import org.jspecify.annotations.Nullable;

/**
 * Helper class for computing if a school meets a certain criterion.
 *
 */
public final class SchoolCriterion {

    private final String name;
    private final Unit unit;
    private final Interval criterion;
    private final ToFloatFunction<GrownSchool> valueFunction;

    /**
     * Package-private; GrowParameters.getAcceptanceCriteria builds these, and the interval is read
     * once, when the criterion is constructed.
     */
    SchoolCriterion(RangeOption option, ToFloatFunction<GrownSchool> valueFunction) {
        this.name = option.getDisplayName();
        this.unit = option.getUnit();
        this.criterion = (Interval) option.getValue();
        this.valueFunction = valueFunction;
    }

    public String getName() {
        return name;
    }

    /**
     * Computes the value, returns true if the interval accepts it, and otherwise logs the name,
     * value, interval and unit. With a null logger it returns false silently; for example, a
     * school 2 m high against 3..150 m fails.
     */
    public boolean evaluate(GrownSchool school, @Nullable MessageLog logger) {
        float value = valueFunction.applyAsFloat(school);
        if (criterion.accepts(value)) {
            return true;
        }
        if (logger != null) {
            logger.add(name + " is " + value + " " + unit + ", which is outside the criterion " + criterion + " " + unit);
        }
        return false;
    }

}
