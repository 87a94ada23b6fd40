/*
 * Validates a school by extracting one float and checking that it lies within an inclusive range.
 * The failing bound is reported to an optional collector.
 */
package no.torteno.prombe.lsss.engine.validation;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.grow.filter.ReasonCollector;
import no.torteno.tools.MathUtils;
import no.torteno.tools.function.ToFloatFunction;
import no.torteno.tools.range.FloatInterval;

import org.jetbrains.annotations.Nullable;

public final class RangeValidator extends Validator {
    private final FloatInterval range;
    private final ToFloatFunction<School> extractor;

    public RangeValidator(
            CriterionType criterion, FloatInterval range, ToFloatFunction<School> extractor) {
        super(criterion);
        this.range = range;
        this.extractor = extractor;
    }

    @Override
    public boolean validate(
            School s, DataFileSet store, @Nullable ReasonCollector sink) {
        // store is not used; only the extracted value is checked.
        float value = extractor.applyAsFloat(s);
        // Bounds are inclusive, so a value equal to lo or hi passes. A NaN value fails neither
        // comparison and so passes.
        if (value < range.lo) {
            // With no sink, the result is returned without a reason.
            if (sink != null) {
                sink.add(getCriterion().getName()
                        + " is too small: " + MathUtils.format(value)
                        + ". Required minimum: " + MathUtils.format(range.lo));
            }
            return false;
        }
        if (value > range.hi) {
            if (sink != null) {
                sink.add(getCriterion().getName()
                        + " is too large: " + MathUtils.format(value)
                        + ". Required maximum: " + MathUtils.format(range.hi));
            }
            return false;
        }
        return true;
    }
}
