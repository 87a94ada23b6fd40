/*
 * Checks list items in order with an item validator and reports the first failure, with its
 * one-based position and its formatted text.
 */
package no.torteno.tools.param;

import java.util.List;

class ListValidator implements Validator {

    final Validator itemValidator;
    final Converter itemConverter;

    ListValidator(Validator itemValidator, Converter itemConverter) {
        this.itemValidator = itemValidator;
        this.itemConverter = itemConverter;
    }

    /**
     * An empty list yields null; for [5, -1] with a validator that rejects negatives, the message
     * starts "Invalid item 2: -1: ".
     */
    public String findError(List list) {
        for (int i = 0; i < list.size(); i++) {
            Object item = list.get(i);
            String error = itemValidator.validate(item);
            if (error != null) {
                return "Invalid item " + (i + 1) + ": " + itemConverter.format(item) + ": " + error;
            }
        }
        return null;
    }

    @Override
    public String toText(Converter converter) {
        return itemValidator.toText(itemConverter);
    }

    @Override
    public String validate(Object value) {
        return findError((List)value);
    }
}
