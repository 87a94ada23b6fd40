package no.torteno.tools;

/** Exception signalling that we expect this event not to happen - an internal program bug. */
public class InternalException extends RuntimeException {
	
	public InternalException() {
		super("Should not happen");
	}
	
	public InternalException(String s) {
		super(s);
	}
	
	/**
	 * The message is only the constant's name, so the argument must not be null.
	 */
	public InternalException(Enum<?> e) {
		super(e.name());
	}
	
	public InternalException(String s,Throwable t) {
		super(s,t);
	}
	
	/**
	 * Keeps the default message while chaining the cause.
	 */
	public InternalException(Throwable t) {
		super("Should not happen",t);
	}

}
