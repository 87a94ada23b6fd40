package no.torteno.tools.param;

import java.util.Optional;

/**
 * A parameter that stores an optional value.
 *
 * @param <T> The underlying value type of this parameter
 */
public class OptionalParameter<T> extends ValueParameter<Optional<T>> {

    /**
     * The validator is written for T and adapted to Optional<T> through Validators.optional.
     */
    public OptionalParameter(ParameterName name, Optional<T> value, Unit format, String label,
                             Converter<Optional<T>> converter, Validator<T> validator) {
        super(name, value, format, label, converter, Validators.optional(validator));
    }

    /**
     * No validator is passed on, so the super default applies.
     */
    public OptionalParameter(ParameterName name, Optional<T> value, Unit format,
                             String label, Converter<Optional<T>> converter) {
        super(name, value, format, label, converter);
    }

    public void clearValue() {
        setValue(Optional.empty());
    }

}
