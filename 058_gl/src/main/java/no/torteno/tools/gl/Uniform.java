package no.torteno.tools.gl;

/**
 * Contains uniform value for a shader program
 *
 */
class Uniform {

    final String name;
    /**
     * -1 until ShaderProgram finds the location; after that it is reused.
     */
    int location = -1;
    UniformValue value;

    Uniform(String name, UniformValue value) {
        this.name = name;
        this.value = value;
    }
}
