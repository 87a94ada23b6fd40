/*
 * Unchecked exception for smoke test failures, carrying a message and, optionally, a cause.
 */
package no.torteno.tools.smoketest;

public class SmokeTestException extends RuntimeException {

	public SmokeTestException(String message) {
		super(message);
	}

	public SmokeTestException(String message, Throwable cause) {
		super(message, cause);
	}
}
