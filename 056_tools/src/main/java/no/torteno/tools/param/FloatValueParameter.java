/*
 * A float parameter converted with Converters.FLOAT, whose float accessors box and unbox through
 * getValue and setValue.
 */
package no.torteno.tools.param;

/**
 * Holds a plain, non-optional float.
 */
public class FloatValueParameter extends ValueParameter<Float> implements NumberParameter {

    public FloatValueParameter(ParameterName name, float value, Unit unit, String label, Validator<Float> validator) {
        super(name, value, unit, label, Converters.FLOAT, validator);
    }

    public FloatValueParameter(ParameterName name, float value, Unit unit, String label) {
        // Leaves the validator to the superclass's five-argument constructor.
        super(name, value, unit, label, Converters.FLOAT);
    }

    public float getFloat() {
        return getValue();
    }

    public void setFloat(float value) {
        setValue(value);
    }
}
