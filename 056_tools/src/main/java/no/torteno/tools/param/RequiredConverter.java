/*
 * Turns an Optional-valued converter into one for plain values. An empty parse result throws
 * IllegalArgumentException carrying the text, and formatting wraps the value with Optional.of.
 */
package no.torteno.tools.param;

import java.util.Optional;

class RequiredConverter implements Converter {

    final Converter inner;

    RequiredConverter(Converter inner) {
        this.inner = inner;
    }

    @Override
    public Object parse(String text) {
        return ((Optional<?>)inner.parse(text)).orElseThrow(() -> new IllegalArgumentException(text));
    }

    @Override
    public String format(Object value) {
        return inner.format(Optional.of(value));
    }

}
