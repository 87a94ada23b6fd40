/*
 * Declares an empty package-private class with no members or behavior.
 */
package no.torteno.tools.gl.shader;

class Placeholder {}
