/*
 * A multi-line text parameter with no unit, stored as a String through Converters.STRING; the int
 * overload limits its length with Validators.maxLength, and the plain one accepts any text.
 */
package no.torteno.tools.param;

import javax.swing.JTextArea;

public class TextAreaParameter extends ValueParameter<String> {

    public TextAreaParameter(ParameterName name, String value, String label) {
        this(name, value, label, Validators.any());
    }

    public TextAreaParameter(ParameterName name, String value, String label, int maxLength) {
        this(name, value, label, Validators.maxLength(maxLength));
    }

    public TextAreaParameter(ParameterName name, String value, String label, Validator<String> validator) {
        super(name, value, Unit.NONE, label, Converters.STRING, validator);
    }

    public void bindArea(JTextArea area) {
    }

}
