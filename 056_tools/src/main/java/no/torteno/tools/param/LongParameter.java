/*
 * A long parameter that, unlike the int and float ones, holds a plain Long rather than an
 * Optional, so it cannot be cleared, and getLong just unboxes the stored value.
 */
package no.torteno.tools.param;

public class LongParameter extends ValueParameter<Long> implements NumberParameter {
    public LongParameter(ParameterName name, long value, Unit format, String label) {
        super(name, value, format, label, Converters.LONG);
    }

    public LongParameter(ParameterName name, long value, Unit format, String label, Validator<Long> validator) {
        super(name, value, format, label, Converters.LONG, validator);
    }

    public long getLong() {
        return getValue();
    }

    public void setLong(long value) {
        setValue(value);
    }

}
