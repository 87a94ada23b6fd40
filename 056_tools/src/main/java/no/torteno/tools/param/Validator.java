package no.torteno.tools.param;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Validates parameter values.
 * @param <T> the value type
 */
@FunctionalInterface
public interface Validator<T> {

    /**
     * Check if a value is valid.
     *
     * @param value the value to check
     * @return null if value is valid, otherwise a human readable description of the validation
     * error
     */
    @Nullable
    String validate(T value);

    /**
     *
     * @param val Value to be validated
     * @return True when value is valid
     */
    default boolean isValid(T val) {
        // Any non-null result counts as invalid, whatever the message says.
        return validate(val) == null;
    }

    /**
     * Convert this validator to human-readable text.
     *
     * @return A text-representation of the validator or null if this can not be expressed as text
     */
    @Nullable
    default String toText(Converter<T> converter) {
        return null;
    }

    /**
     * Get the list of allowed options, or null if no options are present.
     *
     * @return null
     */
    @Nullable
    default List<T> getOptions() {
        return null;
    }
}
