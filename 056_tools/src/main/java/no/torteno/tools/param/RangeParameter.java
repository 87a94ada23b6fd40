package no.torteno.tools.param;

import no.torteno.tools.range.FloatInterval;

/**
 * A min and max pair in which each listener pushes the other bound so that minimum never exceeds
 * maximum.
 */
public class RangeParameter extends ParameterGroup<FloatValueParameter> {
    public final FloatValueParameter minimum;
    public final FloatValueParameter maximum;

    /** A range labelled by its name's title. */
    public RangeParameter(ParameterName name, float min, float max, Unit format) {
        this(name, min, max, format, name.getText());
    }

    /**
     * A range labelled by its name's title, its upper end checked by the validator (the lower end may be the start
     * the validator refuses: the promus grid's range limit runs from 0 and must reach beyond it).
     */
    public RangeParameter(ParameterName name, float min, float max, Unit format, Validator<Float> validator) {
        this(name, min, max, format, name.getText());
        maximum.setValidator(validator, max);
    }

    /**
     * Create a new range parameter.
     *
     * @param name    name for this parameter
     * @param min     minimum value (inclusive)
     * @param max     maximum value (inclusive)
     * @param format  format for the elements
     * @param label label to display before the parameter group
     */
    public RangeParameter(ParameterName name, float min, float max, Unit format, String label) {
        this(name, min, max, format, label, Validators.any());
    }

    /**
     * Create a new range parameter.
     *
     * @param name     name for this parameter
     * @param min      minimum value (inclusive)
     * @param max      maximum value (inclusive)
     * @param format   format for the elements
     * @param label  label to display before the parameter group
     * @param validator validator for the elements
     */
    public RangeParameter(ParameterName name, float min, float max, Unit format, String label, Validator<Float> validator) {
        super(name, label);
        minimum = addParameter(new FloatValueParameter(new ParameterName("min"), min, format, "", validator));
        maximum = addParameter(new FloatValueParameter(new ParameterName("max"), max, format, "", validator));
        // Raising min above max drags max up. That max change then finds min equal, so the update
        // stops and does not loop.
        minimum.getListeners().add(v -> {
            // Ensure that the maximum >= minimum
            if (v > maximum.getValue()) {
                maximum.setValue(v);
            }
        });
        // Lowering max below min drags min down, and the update stops the same way.
        maximum.getListeners().add(v -> {
            // Ensure that the minimum <= maximum
            if (minimum.getValue() > v) {
                minimum.setValue(v);
            }
        });
    }

    /**
     * Both ends are inclusive, and the float bounds are widened to double for the comparison.
     */
    public boolean contains(double value) {
        return minimum.getFloat() <= value && value <= maximum.getFloat();
    }

    /** The range as a FloatInterval, as {@link #toRange()}; null while the constructor adds its ends. */
    @Override
    public Object getValue() {
        return minimum == null || maximum == null ? null : toRange();
    }

    public FloatInterval toRange() {
        return FloatInterval.ofDouble(minimum.getFloat(), maximum.getFloat());
    }

    /**
     * Min is set first. Example: with range lo 8 and hi 5, min=8 pushes max to 8, then max=5 pulls
     * min to 5, giving [5,5].
     */
    public void setRange(FloatInterval range) {
        minimum.setFloat(range.lo);
        maximum.setFloat(range.hi);
    }
}
