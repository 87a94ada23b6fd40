package no.torteno.prombe.lsss.engine.validation;

import no.torteno.korona.data.store.PingStore;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.schools.grow.filter.MessageSink;
import no.torteno.tools.DisplayFormat;
import no.torteno.tools.function.ToFloatFunction;
import no.torteno.tools.range.FloatRange;

import org.jetbrains.annotations.Nullable;

/**
 * Accepts a school when the extracted value lies within the range, bounds included. A value equal
 * to min or max passes.
 */
public final class RangeValidator extends Validator {
    private final FloatRange range;
    private final ToFloatFunction<School> extractor;

    public RangeValidator(
            CriterionType parameter, FloatRange range, ToFloatFunction<School> extractor) {
        super(parameter);
        this.range = range;
        this.extractor = extractor;
    }

    @Override
    public boolean validate(
            School s, PingStore store, @Nullable MessageSink sink) {
        float value = extractor.applyAsFloat(s);
        // The minimum is checked first, so at most one message is reported per call.
        if (value < range.min) {
            if (sink != null) {
                sink.report(getParameter().getName()
                        + " is too small: " + DisplayFormat.format(value)
                        + ". Required minimum: " + DisplayFormat.format(range.min));
            }
            return false;
        }
        if (value > range.max) {
            if (sink != null) {
                sink.report(getParameter().getName()
                        + " is too large: " + DisplayFormat.format(value)
                        + ". Required maximum: " + DisplayFormat.format(range.max));
            }
            return false;
        }
        return true;
    }
}
