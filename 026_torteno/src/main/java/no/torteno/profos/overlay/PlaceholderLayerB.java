package no.torteno.profos.overlay;

/**
 * Package-private class with no fields or methods.
 */
class PlaceholderLayerB {
}
