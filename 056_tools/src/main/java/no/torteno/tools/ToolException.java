package no.torteno.tools;

/** Runtime exception with a message and an optional cause.
 */
public class ToolException extends RuntimeException {
	/**
	 * Unchecked, so callers need not declare or catch it.
	 */
	public ToolException(String message) {
		super(message);
	}

	public ToolException(String message, Throwable cause) {
		super(message, cause);
	}
}
