/*
 * Declares a package-private class that has no fields or methods.
 */
package no.torteno.b.c.d.layer;

class EmptyHolder {
}
