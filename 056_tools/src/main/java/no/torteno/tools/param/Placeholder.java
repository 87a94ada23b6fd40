/*
 * Package-private empty class with no members or behaviour.
 */
package no.torteno.tools.param;

class Placeholder {
}
