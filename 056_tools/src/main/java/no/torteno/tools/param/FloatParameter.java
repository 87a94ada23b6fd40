/*
 * A float parameter held as an Optional so it can be empty, and converted through
 * Converters.OPTIONAL_FLOAT. The constructors taking a plain float wrap it in Optional.of and end
 * in one of the first two, and the one without a validator passes none to the parent. Overloads
 * that leave out the label use name.getText().
 */
package no.torteno.tools.param;

import java.util.Optional;

public class FloatParameter extends OptionalParameter<Float> implements NumberParameter {
    public FloatParameter(ParameterName name, Optional<Float> value, Unit format, String label, Validator<Float> validator) {
        super(name, value, format, label, Converters.OPTIONAL_FLOAT, validator);
    }

    public FloatParameter(ParameterName name, Optional<Float> value, Unit format, String label) {
        super(name, value, format, label, Converters.OPTIONAL_FLOAT);
    }

    public FloatParameter(ParameterName name, float value, Unit format, String label) {
        this(name, Optional.of(value), format, label);
    }

    public FloatParameter(ParameterName name, float value, Unit format, String label, Validator<Float> validator) {
        this(name, Optional.of(value), format, label, validator);
    }

    /** A value labelled by its name's title. */
    public FloatParameter(ParameterName name, float value, Unit format) {
        this(name, value, format, name.getText());
    }

    public FloatParameter(ParameterName name, float value, Unit format, Validator<Float> validator) {
        this(name, value, format, name.getText(), validator);
    }

    /**
     * Same as the constructor with label before validator; it only swaps the argument order.
     */
    public FloatParameter(ParameterName name, float value, Unit format, Validator<Float> validator, String label) {
        this(name, value, format, label, validator);
    }

    /**
     * The value; throws NoSuchElementException when it is empty.
     */
    public float getFloat() {
        return getValue().orElseThrow();
    }

    /**
     * Always stores a present value; clearValue from OptionalParameter is how to empty it.
     */
    public void setFloat(float value) {
        setValue(Optional.of(value));
    }
}
