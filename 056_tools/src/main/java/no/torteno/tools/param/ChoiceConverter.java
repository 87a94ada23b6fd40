/*
 * Converts between a choice and its display text by asking the owning ChoiceParameter, which must
 * set owner before parse or format is called.
 */
package no.torteno.tools.param;

import java.util.Objects;

class ChoiceConverter<T> implements Converter<T> {
    ChoiceParameter<T> owner;

    @Override
    public T parse(String value) {
        // A linear scan over the options, so when two options share a display text, the first in
        // list order is returned.
        for (T choice : owner.getList()) {
            if (Objects.equals(owner.toDisplayString(choice), value)) {
                return choice;
            }
        }
        // No option's display text matched, so the unmatched text itself becomes the message.
        throw new IllegalArgumentException(value);
    }

    @Override
    public String format(T value) {
        return owner.toDisplayString(value);
    }
}
