/*
 * Static home of shared converters for common types, plus combinators that wrap one converter in
 * another. Base converters pair a parse function with a format function. The optional, required
 * and list wrappers add, on top of any inner converter, empty-text handling, a check that a value
 * is present, and comma-separated lists.
 */
package no.torteno.tools.param;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import no.torteno.tools.MathUtils;

public class Converters {

    private Converters() {
    }

    /**
     * Boolean.parseBoolean never throws: any text other than true, in any case, parses as false.
     */
    public static final Converter<Boolean> BOOLEAN = converter(Boolean::parseBoolean, Object::toString);
    public static final Converter<BigDecimal> DECIMAL = converter(BigDecimal::new, Object::toString);

    public static final Converter<Integer> INTEGER = converter(Integer::parseInt, Object::toString);
    public static final Converter<Optional<Integer>> OPTIONAL_INTEGER = optional(INTEGER);

    public static final Converter<Float> FLOAT = converter(Float::parseFloat, MathUtils::formatFloat);
    public static final Converter<Optional<Float>> OPTIONAL_FLOAT = optional(FLOAT);

    public static final Converter<Double> DOUBLE = converter(Double::parseDouble, MathUtils::formatDouble);

    public static final Converter<Long> LONG = converter(Long::parseLong, Object::toString);

    /**
     * Parsed paths are normalized, so text such as "a/./b" reads back as "a/b".
     */
    public static final Converter<Path> PATH = converter(s -> Path.of(s).normalize(), Path::toString);
    public static final Converter<Optional<Path>> OPTIONAL_PATH = optional(PATH);

    /**
     * Identity in both directions; wrapped as OPTIONAL_STRING, empty text becomes an empty
     * Optional instead of an empty string.
     */
    public static final Converter<String> STRING = converter(Function.identity(), Function.identity());
    public static final Converter<Optional<String>> OPTIONAL_STRING = optional(STRING);

    public static <T> Converter<T> converter(Function<String, T> parser, Function<T, String> formatter) {
        return new FunctionConverter(parser, formatter);
    }

    public static <T> Converter<Optional<T>> optional(Converter<T> inner) {
        return new OptionalConverter(inner);
    }

    /**
     * Inverse of optional: an empty Optional from the inner parse throws IllegalArgumentException
     * carrying the text, and values are wrapped in an Optional before formatting.
     */
    public static <T> Converter<T> required(Converter<Optional<T>> inner) {
        return new RequiredConverter(inner);
    }

    public static <T> Converter<List<T>> list(Converter<T> itemConverter) {
        return new ListConverter(itemConverter);
    }
}
