/*
 * Empty package-private class with no declared fields, constructors or methods.
 */
package no.torteno.tools.gl.shader;

class SpareHolder {
}
