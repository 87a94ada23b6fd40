/*
 * Fixed, locale-independent formats shared by readers and reports: a character set for data files,
 * UTC time formatters, decimal formats with a point separator, and String.format with the root
 * locale. ISO-8859-1 maps every byte to one character, so any data file decodes without error.
 */
package no.torteno.tools;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.Locale;

/**
 * Shared text formats.
 */
public class Formats {

    /**
     * The character set data files are read with.
     */
    public static final Charset CHARSET = StandardCharsets.ISO_8859_1;

    private Formats() {
    }

    /**
     * A formatter for the given time pattern, in UTC and independent of the user's locale.
     */
    public static DateTimeFormatter timeFormatter(String pattern) {
        // Locale.ROOT keeps month and day names fixed, and the UTC zone lets the formatter format
        // an Instant, which carries no zone of its own.
        return DateTimeFormatter.ofPattern(pattern, Locale.ROOT).withZone(ZoneOffset.UTC);
    }

    /**
     * The decimal symbols of report numbers: a point as decimal separator whatever the user's locale.
     */
    public static DecimalFormatSymbols decimalSymbols() {
        return DecimalFormatSymbols.getInstance(Locale.ROOT);
    }

    /**
     * A number format for the given decimal pattern, with those decimal symbols.
     */
    public static DecimalFormat decimalFormat(String pattern) {
        // DecimalFormat keeps state while it formats, so each caller gets its own instance instead
        // of threads sharing one.
        return new DecimalFormat(pattern, decimalSymbols());
    }

    /**
     * Numbers formatted with a {@link String#format} pattern, with a point as decimal separator whatever the user's
     * locale.
     */
    public static String format(String pattern, Object... args) {
        return String.format(Locale.ROOT, pattern, args);
    }

    /**
     * The iterator's next element, or null when it has none.
     */
    public static <T> T firstOrNull(Iterator<T> iterator) {
        // A null result also comes from an iterator whose next element is null, and the two cases
        // cannot be told apart.
        return iterator.hasNext() ? iterator.next() : null;
    }
}
