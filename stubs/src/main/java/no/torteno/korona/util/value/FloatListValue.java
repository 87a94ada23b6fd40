// Stand-in for the processing engine's list of float values (no.torteno.korona.util.value).
package no.torteno.korona.util.value;

import no.torteno.tools.param.ParameterName;

/**
 * A list of float values of a result.
 */
public class FloatListValue extends ListValue<FloatValue> {

    public FloatListValue(ParameterName label, String unit, String format) {
        super(label, unit, format);
    }

    @Override
    protected Value createItem(ParameterName label, String unit, String format) {
        return new FloatValue(label, unit, format);
    }
}
