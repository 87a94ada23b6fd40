// Stand-in for the processing engine's float value (no.torteno.korona.util.value).
package no.torteno.korona.util.value;

import no.torteno.tools.param.ParameterName;

/**
 * A number of a result, not set (NaN) until computed.
 */
public class FloatValue extends Value {

    private float value = Float.NaN;
    /** Set by a computation, even to NaN (the skewness of equal samples): then kept and read back. */
    private boolean computed;

    public FloatValue(ParameterName label, String unit, String format) {
        super(label, unit, format);
    }

    public FloatValue(ParameterName label) {
        this(label, "", "%.2f");
    }

    public float getValue() {
        return value;
    }

    public float get() {
        return value;
    }

    public void setValue(double value) {
        set(value);
    }

    @Override
    public String getFormattedValue() {
        return isValid() ? format(value) : "";
    }

    public float getFloat() {
        return value;
    }

    public void set(double value) {
        this.value = (float) value;
        computed = true;
    }

    /** Back to not set. */
    public void clear() {
        value = Float.NaN;
        computed = false;
    }

    @Override
    public boolean isValid() {
        return computed || !Float.isNaN(value);
    }

    @Override
    protected String toText() {
        return Float.toString(value);
    }

    @Override
    protected void fromText(String text) {
        set(Float.parseFloat(text));
    }
}
