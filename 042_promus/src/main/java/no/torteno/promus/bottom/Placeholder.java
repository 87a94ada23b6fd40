/*
 * Empty package-private class with no fields or methods.
 */
package no.torteno.promus.bottom;

class Placeholder {

}
