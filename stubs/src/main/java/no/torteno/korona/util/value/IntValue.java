// Stand-in for the processing engine's integer value (no.torteno.korona.util.value).
package no.torteno.korona.util.value;

import no.torteno.tools.param.ParameterName;

/**
 * A whole number of a result; -1 until set.
 */
public class IntValue extends Value {

    private int value = -1;

    public IntValue(ParameterName label, String unit) {
        super(label, unit, "%d");
    }

    public IntValue(ParameterName label, String unit, String format) {
        super(label, unit, format);
    }

    public int get() {
        return value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        set(value);
    }

    public int getInt() {
        return value;
    }

    public void set(int value) {
        this.value = value;
    }

    @Override
    public boolean isValid() {
        return value != -1;
    }

    @Override
    protected String toText() {
        return Integer.toString(value);
    }

    @Override
    protected void fromText(String text) {
        value = Integer.parseInt(text);
    }
}
