// Stand-in for the processing engine's boolean value (no.torteno.korona.util.value).
package no.torteno.korona.util.value;

import no.torteno.tools.param.ParameterName;

/**
 * A yes/no of a result; not set (null) until computed.
 */
public class BooleanValue extends Value {

    private Boolean value;

    public BooleanValue(ParameterName label) {
        super(label, "", "");
    }

    public boolean getValue() {
        return Boolean.TRUE.equals(value);
    }

    /** Set and true. */
    public boolean isTrue() {
        return getValue();
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    @Override
    public boolean isValid() {
        return value != null;
    }

    @Override
    protected String toText() {
        return value.toString();
    }

    @Override
    protected void fromText(String text) {
        value = Boolean.parseBoolean(text);
    }
}
