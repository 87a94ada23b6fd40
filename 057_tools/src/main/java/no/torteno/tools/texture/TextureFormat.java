/*
 * Empty package-private class; it declares no fields or methods.
 */
package no.torteno.tools.texture;

class TextureFormat {
}
