/*
 * Two shared int constants in a class that cannot be instantiated.
 */
package no.torteno.tools;

public class Codes {
	public static final int FIRST_CODE = 50;
	public static final int SECOND_CODE = 51;

	private Codes() {
	}
}
