// Stand-in for the processing engine's composite value (no.torteno.korona.util.value).
package no.torteno.korona.util.value;

import no.torteno.tools.param.ParameterName;

/**
 * Several float values of a result kept together (one entry of a series).
 */
public class CompositeValue extends ListValue<Value> {

    public CompositeValue(ParameterName label, String unit, String format) {
        super(label, unit, format);
    }

    @Override
    protected Value createItem(ParameterName label, String unit, String format) {
        return new FloatValue(label, unit, format);
    }
}
