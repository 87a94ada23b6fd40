/*
 * Declares a package-private class that has no fields or methods.
 */
package no.torteno.promus.lsss.pick;

class Spare {
}
