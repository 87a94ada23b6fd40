/*
 * Builds Validator instances, which report null for an accepted value and an error message
 * otherwise. Most are lambdas that close over their limits. oneOf and optional also override
 * getOptions or toText, while list and maxLength delegate to ListValidator and FunctionValidator.
 */
package no.torteno.tools.param;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/**
 * The validators the parameters are built with.
 */
public class Validators {

    /**
     * One shared instance serves every type: it never reads its value, so the unchecked cast in
     * acceptAll holds for any T.
     */
    private static final Validator<?> ACCEPT_ALL = value -> null;

    private Validators() {
    }

    /**
     * Accepts every value.
     */
    @SuppressWarnings("unchecked")
    public static <T> Validator<T> acceptAll() {
        return (Validator<T>) ACCEPT_ALL;
    }

    /**
     * Accepts every value; the same as {@link #acceptAll()}.
     */
    public static <T> Validator<T> any() {
        return acceptAll();
    }

    /**
     * Accepts only the given options, which {@link Validator#getOptions()} hands on to editors.
     */
    public static <T> Validator<T> oneOf(List<T> options) {
        return new Validator<>() {
            @Override
            public String validate(T value) {
                // Membership uses the list's contains, so equals decides: oneOf(List.of(1, 2))
                // accepts 2 and rejects 3 with "Invalid choice: 3".
                return options.contains(value) ? null : "Invalid choice: " + value;
            }

            @Override
            public List<T> getOptions() {
                return options;
            }
        };
    }

    /**
     * Checks each item of a list with the item validator.
     */
    @SuppressWarnings("unchecked")
    public static <T> Validator<List<T>> list(Validator<T> itemValidator, Converter<T> itemConverter) {
        return new ListValidator(itemValidator, itemConverter);
    }

    /**
     * Accepts an absent value, and checks a present one with the given validator.
     */
    public static <T> Validator<Optional<T>> optional(Validator<T> validator) {
        return new Validator<>() {
            @Override
            public String validate(Optional<T> value) {
                // An empty Optional maps to null and is accepted; a present value gets the inner
                // validator's result.
                return value.map(validator::validate).orElse(null);
            }

            @Override
            public String toText(Converter<Optional<T>> converter) {
                return validator.toText(Converters.required(converter));
            }
        };
    }

    /**
     * Accepts values equal to or above the minimum.
     */
    public static <T extends Comparable<T>> Validator<T> atLeast(T minimum) {
        // A null value throws NullPointerException from compareTo; atLeast(0) rejects -1.
        return value -> value.compareTo(minimum) >= 0 ? null : "Must be at least " + minimum;
    }

    /**
     * Accepts values from the minimum to the maximum, both included.
     */
    public static <T extends Comparable<T>> Validator<T> between(T minimum, T maximum) {
        // Both ends count: between(1, 10) accepts 1 and 10 and rejects 11.
        return value -> value.compareTo(minimum) >= 0 && value.compareTo(maximum) <= 0 ? null
                : "Must be between " + minimum + " and " + maximum;
    }

    /**
     * Accepts values above the limit.
     */
    public static <T extends Comparable<T>> Validator<T> greaterThan(T limit) {
        // Strict: greaterThan(0) rejects 0 itself.
        return value -> value.compareTo(limit) > 0 ? null : "Must be greater than " + limit;
    }

    /**
     * Accepts text of at most the given length.
     */
    @SuppressWarnings("unchecked")
    public static Validator<String> maxLength(int maxLength) {
        // length counts UTF-16 units, so maxLength(3) rejects "abcd"; the second function ignores
        // its converter and gives the same limit text.
        return new FunctionValidator(
                (Function<String, String>) s -> s.length() > maxLength ? "At most " + maxLength + " characters" : null,
                converter -> "At most " + maxLength + " characters");
    }
}
