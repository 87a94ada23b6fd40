/*
 * A raw-typed validator built from two functions: one maps a value to error text, or null when the
 * value is valid; the other turns a converter into help text.
 */
package no.torteno.tools.param;

import java.util.function.Function;

class FunctionValidator implements Validator {

    final Function validatorFn;
    final Function formatFn;

    FunctionValidator(Function validatorFn, Function formatFn) {
        this.validatorFn = validatorFn;
        this.formatFn = formatFn;
    }

    @Override
    public String validate(Object value) {
        return (String)validatorFn.apply(value);
    }

    @Override
    public String toText(Converter converter) {
        return (String)formatFn.apply(converter);
    }
}
