/*
 * A value parameter holding a list, whose text form comes from wrapping an item converter as a
 * comma-separated list converter.
 */
package no.torteno.tools.param;

import java.util.List;

public class ListParameter<T> extends ValueParameter<List<T>> {

    /**
     * The item converter is also given to the list validator, which uses it to format a failing
     * item in its message.
     */
    public ListParameter(ParameterName key, List<T> items, Unit unit, String label, Converter<T> itemConverter, Validator<T> itemValidator) {
        super(key, items, unit, label, Converters.list(itemConverter), Validators.list(itemValidator, itemConverter));
    }

    public ListParameter(ParameterName key, List<T> items, Unit unit, String label, Converter<T> itemConverter) {
        super(key, items, unit, label, Converters.list(itemConverter));
    }

}
