/*
 * Declares an empty package-private class with no fields or methods.
 */
package no.torteno.omni.display;

class OmniMarker
{
}
