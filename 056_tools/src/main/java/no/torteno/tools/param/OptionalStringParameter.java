/*
 * An optional text parameter with no unit, converted by Converters.OPTIONAL_STRING; a given
 * validator checks the inner string, since OptionalParameter wraps it for the Optional.
 */
package no.torteno.tools.param;

import java.util.Optional;

public class OptionalStringParameter extends OptionalParameter<String> {
    public OptionalStringParameter(ParameterName name, Optional<String> value, String label) {
        super(name, value, Unit.NONE, label, Converters.OPTIONAL_STRING);
    }

    public OptionalStringParameter(ParameterName name, Optional<String> value, String label, Validator<String> validator) {
        super(name, value, Unit.NONE, label, Converters.OPTIONAL_STRING, validator);
    }
}
