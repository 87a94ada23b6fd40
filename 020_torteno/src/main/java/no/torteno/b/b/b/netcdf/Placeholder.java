/*
 * Declares an empty package-private class with no members.
 */
package no.torteno.b.b.b.netcdf;

class Placeholder {
}
