package no.torteno.tools.graphics;

/**
 * One named uniform value. The location stays -1 until ShaderProgram resolves it.
 */
final class Uniform {

  final String name;
  int location = -1;
  UniformBinder binder;

  Uniform(String name, UniformBinder binder) {
    this.name = name;
    this.binder = binder;
  }
}
