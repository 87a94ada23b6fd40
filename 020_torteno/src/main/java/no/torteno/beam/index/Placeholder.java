/*
 * Declares an empty package-private class with no members.
 */
package no.torteno.beam.index;

class Placeholder {
}
