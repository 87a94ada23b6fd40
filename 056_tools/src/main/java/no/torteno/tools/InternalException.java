package no.torteno.tools;

/** Exception signalling that we expect this event not to happen - an internal program bug. */
public class InternalException extends RuntimeException {
	
	public InternalException() {
		super("Should not happen");
	}
	
	public InternalException(String message) {
		super(message);
	}
	
	/**
	 * The message is only the constant's name, so the argument must not be null.
	 */
	public InternalException(Enum<?> constant) {
		super(constant.name());
	}
	
	public InternalException(String message,Throwable cause) {
		super(message,cause);
	}
	
	/**
	 * Keeps the default message while chaining the cause.
	 */
	public InternalException(Throwable cause) {
		super("Should not happen",cause);
	}

}
