/*
 * Declares an empty package-private class with no fields or methods.
 */
package no.torteno.grid.transform;

class Placeholder {
}
