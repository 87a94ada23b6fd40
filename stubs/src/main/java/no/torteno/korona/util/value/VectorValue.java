// Stand-in for the processing engine's vector value (no.torteno.korona.util.value).
package no.torteno.korona.util.value;

import java.util.List;

import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.param.ParameterName;

/**
 * A point or vector of a result, in three columns (x, y, z); not set (null) until computed.
 */
public class VectorValue extends Value {

    private Vector3 value;

    public VectorValue(ParameterName label, String unit, String format) {
        super(label, unit, format);
    }

    public Vector3 getValue() {
        return value;
    }

    /** The vector; (NaN, NaN, NaN) while not computed, as a number is NaN until then (its readers take it as is). */
    public Vector3 getVector() {
        return value != null ? value : new Vector3(Float.NaN, Float.NaN, Float.NaN);
    }

    public void setValue(Vector3 value) {
        this.value = value;
    }

    public void set(Vector3 value) {
        this.value = value;
    }

    @Override
    public boolean isValid() {
        return value != null;
    }

    @Override
    public List<String> getLabels() {
        String title = getLabel().getText();
        return List.of(title + " x", title + " y", title + " z");
    }

    @Override
    public List<String> getValueTexts() {
        return isValid() ? List.of(format(value.getX()), format(value.getY()), format(value.getZ())) : List.of("", "", "");
    }

    @Override
    protected String toText() {
        return value.getX() + " " + value.getY() + " " + value.getZ();
    }

    @Override
    protected void fromText(String text) {
        String[] parts = text.trim().split("\\s+");
        value = new Vector3(Float.parseFloat(parts[0]), Float.parseFloat(parts[1]), Float.parseFloat(parts[2]));
    }
}
