/*
 * A flag parameter whose value is parsed and formatted by the shared boolean converter, with
 * accessors that read and write it.
 */
package no.torteno.tools.param;

public class BooleanParameter extends ValueParameter<Boolean> {

    public BooleanParameter(ParameterName key, boolean value, String label) {
        super(key, value, Unit.NONE, label, Converters.BOOLEAN);
    }

    /** A flag labelled by its name's title. */
    public BooleanParameter(ParameterName key, boolean value) {
        this(key, value, key.getText());
    }

    public boolean isTrue() {
        return getValue();
    }

    public void setFlag(boolean flag) {
        setValue(flag);
    }

    public void toggle() {
        // Toggling always changes the value, so the equality check in setValue never
        // short-circuits and listeners are always fired.
        setFlag(!isTrue());
    }

}
