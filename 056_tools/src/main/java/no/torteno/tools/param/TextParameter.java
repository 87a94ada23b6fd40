package no.torteno.tools.param;

/**
 * A text parameter with no unit, stored as a String through Converters.STRING; the name-only
 * constructor starts empty with an empty label and accepts any text.
 */
public class TextParameter extends ValueParameter<String> {
    public TextParameter(ParameterName name) {
        this(name, "", "", Validators.any());
    }

    public TextParameter(ParameterName name, String value, String label) {
        this(name, value, label, Validators.any());
    }

    /**
     * The text is limited to maxLength through Validators.maxLength.
     */
    public TextParameter(ParameterName name, String value, String label, int maxLength) {
        this(name, value, label, Validators.maxLength(maxLength));
    }

    public TextParameter(ParameterName name, String value, String label, Validator<String> validator) {
        super(name, value, Unit.NONE, label, Converters.STRING, validator);
    }

}
