/*
 * Declares an empty package-private class that has no fields or methods.
 */
package no.torteno.b.c.d.d.school;

class EmptyMarker {

}
