package no.torteno.tools.param;

/**
 * Text that is entered hidden, such as a password or a key.
 */
public class PasswordParameter extends ValueParameter<String> {

    public PasswordParameter(ParameterName name) {
        super(name, "", Unit.NONE, "", Converters.STRING);
    }

    public String getPasswordText() {
        return getValue();
    }

    public void setPassword(String password) {
        setValue(password);
    }
}
