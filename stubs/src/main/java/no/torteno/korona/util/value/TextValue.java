// Stand-in for the processing engine's text value (no.torteno.korona.util.value).
package no.torteno.korona.util.value;

import no.torteno.tools.param.ParameterName;

import org.jspecify.annotations.Nullable;

/**
 * A text of a result, such as a date or a file name; not set (null) until computed.
 */
public class TextValue extends Value {

    private @Nullable String text;

    public TextValue(ParameterName label) {
        this(label, "");
    }

    public TextValue(ParameterName label, String unit) {
        super(label, unit, "");
    }

    public @Nullable String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public boolean isValid() {
        return text != null;
    }

    @Override
    protected String toText() {
        return text;
    }

    @Override
    protected void fromText(String text) {
        this.text = text;
    }
}
