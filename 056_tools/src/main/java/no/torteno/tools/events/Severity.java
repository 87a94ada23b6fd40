/*
 * Two severity levels, error and info, whose constant names are lower case exactly as written.
 */
package no.torteno.tools.events;

public enum Severity {

	error,
	info,
}
