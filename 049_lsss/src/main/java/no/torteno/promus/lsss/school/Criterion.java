/*
 * Checks one acceptance rule for a grown school: the constructor takes the name, unit and range
 * from a range parameter, and check applies the value function to the school and tests that value
 * against the closed range.
 */
package no.torteno.promus.lsss.school;

import no.torteno.promus.lsss.grow.School;
import no.torteno.tools.function.ToFloatFunction;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.param.RangeParameter;
import no.torteno.tools.param.Unit;

import org.jetbrains.annotations.Nullable;

public final class Criterion {
    
    private final String name;
    private final Unit unit;
    private final FloatInterval range;
    private final ToFloatFunction<School> valueFunction;

    Criterion(RangeParameter parameter, ToFloatFunction<School> valueFunction) {
        this.name = parameter.getName();
        this.unit = parameter.getType();
        this.range = parameter.toRange();
        this.valueFunction = valueFunction;
        
    }

    public String getName() {
        return name;
    }

    public boolean check(School school, @Nullable GrowReport growReport) {
        final float value = valueFunction.applyAsFloat(school);
        boolean result = true;
        // Both bounds are inclusive. A value outside them fails the check, and a warning is added
        // only when a report is supplied.
        if (!range.containsClosed(value)) {
            if (growReport != null) {
                growReport.addWarning(name + " is " + value + " " + unit + ", which is outside the criterion " + range + " " + unit);
            }
            result = false;
        }
        return result;
    }
}
