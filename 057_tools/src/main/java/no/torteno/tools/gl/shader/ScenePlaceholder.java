/*
 * Empty package-private class; it declares no fields, constructors or methods.
 */
package no.torteno.tools.gl.shader;

class ScenePlaceholder {
}
