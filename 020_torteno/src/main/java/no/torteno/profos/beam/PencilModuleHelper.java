/*
 * Empty package-private class with no fields or methods.
 */
package no.torteno.profos.beam;

class PencilModuleHelper {
}
