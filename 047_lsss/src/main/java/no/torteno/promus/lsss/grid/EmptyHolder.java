/*
 * Declares a package-private class with no fields or methods.
 */
package no.torteno.promus.lsss.grid;

class EmptyHolder {
}
