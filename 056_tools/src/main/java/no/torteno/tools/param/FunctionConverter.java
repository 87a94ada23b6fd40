/*
 * A raw-typed converter that delegates parsing and formatting to two stored functions.
 */
package no.torteno.tools.param;

import java.util.function.Function;

class FunctionConverter implements Converter {

    final Function parser;
    final Function formatter;

    FunctionConverter(Function parser, Function formatter) {
        this.parser = parser;
        this.formatter = formatter;
    }

    @Override
    public Object parse(String text) {
        return parser.apply(text);
    }

    @Override
    public String format(Object value) {
        // The cast means a formatter that returns something other than a String fails here with a
        // ClassCastException.
        return (String)formatter.apply(value);
    }

}
