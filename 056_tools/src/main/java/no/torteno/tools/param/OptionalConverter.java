/*
 * Wraps a converter so that empty text and an empty Optional map to each other.
 */
package no.torteno.tools.param;

import java.util.Optional;

class OptionalConverter implements Converter {

    final Converter inner;

    OptionalConverter(Converter inner) {
        this.inner = inner;
    }

    public Optional parseOptional(String text) {
        // Only exactly empty text counts as absent; " " is passed on to the inner converter.
        return text.isEmpty() ? Optional.empty() : Optional.of(inner.parse(text));
    }

    public String formatOptional(Optional value) {
        return value.isPresent() ? inner.format(value.get()) : "";
    }

    @Override
    public String format(Object value) {
        return formatOptional((Optional)value);
    }

    @Override
    public Object parse(String text) {
        return parseOptional(text);
    }

}
