/*
 * An integer parameter held as an Optional so it can be empty, and converted through
 * Converters.OPTIONAL_INTEGER. The plain int constructors wrap the value in Optional.of and end in
 * one of the first two, and the one without a validator passes none to the parent. The
 * three-argument form labels it with name.getText().
 */
package no.torteno.tools.param;

import java.util.Optional;

public class IntParameter extends OptionalParameter<Integer> implements NumberParameter {
    public IntParameter(ParameterName name, Optional<Integer> value, Unit format, String label, Validator<Integer> validator) {
        super(name, value, format, label, Converters.OPTIONAL_INTEGER, validator);
    }

    public IntParameter(ParameterName name, Optional<Integer> value, Unit format, String label) {
        super(name, value, format, label, Converters.OPTIONAL_INTEGER);
    }

    public IntParameter(ParameterName name, int value, Unit format, String label) {
        this(name, Optional.of(value), format, label);
    }

    public IntParameter(ParameterName name, int value, Unit format, String label, Validator<Integer> validator) {
        this(name, Optional.of(value), format, label, validator);
    }

    /**
     * Label and validator in the other order; it only reorders them.
     */
    public IntParameter(ParameterName name, int value, Unit format, Validator<Integer> validator, String label) {
        this(name, value, format, label, validator);
    }

    /** A value labelled by its name's title. */
    public IntParameter(ParameterName name, int value, Unit format) {
        this(name, value, format, name.getText());
    }

    /**
     * The value; throws NoSuchElementException when it is empty.
     */
    public int getInt() {
        return getValue().orElseThrow();
    }

    /**
     * Always stores a present value; clearValue from OptionalParameter empties it.
     */
    public void setInt(int value) {
        setValue(Optional.of(value));
    }
}
