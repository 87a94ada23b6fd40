/*
 * Empty package-private class declaring no fields or methods.
 */
package no.torteno.promus.noise;

class NoiseMarker {
    
}
