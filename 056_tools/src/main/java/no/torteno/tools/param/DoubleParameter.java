/*
 * A double-valued parameter converted with Converters.DOUBLE.
 */
package no.torteno.tools.param;

/**
 * A parameter holding a double.
 */
public class DoubleParameter extends ValueParameter<Double> implements NumberParameter {

    public DoubleParameter(ParameterName name, double value, Unit format, Validator<Double> validator, String label) {
        // Takes the validator before the label, unlike the superclass, and reorders the two here.
        super(name, value, format, label, Converters.DOUBLE, validator);
    }

    /**
     * Unboxes the stored Double.
     */
    public double getNumber() {
        return getValue();
    }
}
