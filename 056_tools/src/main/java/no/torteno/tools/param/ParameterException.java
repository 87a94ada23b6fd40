/*
 * Unchecked exception that carries the parameter it concerns, so a handler can report which one
 * failed; its constructors mirror RuntimeException's message, message-and-cause and cause-only
 * forms.
 */
package no.torteno.tools.param;

/**
 * Thrown when there is a problem with a parameter.
 */
public class ParameterException
    extends RuntimeException
{

    private final Parameter<?> parameter;

    public ParameterException(Parameter<?> parameter, String message) {
        super(message);
        this.parameter = parameter;
    }

    public ParameterException(Parameter<?> parameter, String message, Throwable ex) {
        super(message, ex);
        this.parameter = parameter;
    }

    public ParameterException(Parameter<?> parameter, Throwable ex) {
        super(ex);
        this.parameter = parameter;
    }

    public Parameter<?> getParameter() {
        return parameter;
    }
}
