/*
 * Holds a uniform's name, its location (-1 until resolved) and its pending value.
 */
package no.torteno.tools.gl.shader;

class UniformSlot {
    final String name;
    int location = -1;
    UniformValue value;

    UniformSlot(final String name) {
        this.name = name;
    }


}
