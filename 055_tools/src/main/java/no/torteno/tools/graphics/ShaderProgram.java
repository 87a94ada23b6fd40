/*
 * Compiles GLSL stages, links them into one program, and keeps named scalar uniforms that are sent
 * to the GPU when the program is put in use. build creates the program, compiles each non-empty
 * stage, links, and registers itself in the caller's resource list. release deletes the program
 * and its shaders. Uniform values may be set before or after build: they are stored by name, and
 * each location is looked up on first application and then cached.
 */
package no.torteno.tools.graphics;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GL2ES2;
import com.jogamp.opengl.GL3;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.torteno.tools.MathUtils;
import no.torteno.tools.logging.Log;

public final class ShaderProgram implements GlResource {

  private final Map<String, Uniform> uniforms = new LinkedHashMap<>();
  private int programId;
  private List<Integer> shaderIds = List.of();

  /**
   * The empty geometry string makes the full overload skip that stage.
   */
  public void build(GL2 gl, List<GlResource> resources, String vertex, String fragment) {
    build(gl, resources, vertex, "", fragment);
  }

  public void build(
      GL2 gl, List<GlResource> resources, String vertex, String geometry, String fragment) {
    // The program must exist before compiling, because each compiled shader is attached to
    // programId at once.
    programId = gl.glCreateProgram();
    List<Integer> ids = new ArrayList<>();
    try {
      if (!vertex.isEmpty()) {
        ids.add(compileShader(gl, GL2.GL_VERTEX_SHADER, vertex));
      }
      if (!geometry.isEmpty()) {
        ids.add(compileShader(gl, GL3.GL_GEOMETRY_SHADER, geometry));
      }
      if (!fragment.isEmpty()) {
        ids.add(compileShader(gl, GL2.GL_FRAGMENT_SHADER, fragment));
      }
      // Linking runs only if every stage compiled. A ParseException from any step is logged as a
      // warning and is not rethrown.
      link(gl);
    } catch (ParseException ex) {
      Log.LOGGER.warning(ex.getMessage());
    }
    // This runs even after a failure, so the ids of shaders compiled before the failure are still
    // recorded for release and the program is still registered.
    shaderIds = List.copyOf(ids);
    resources.add(this);
  }

  private void link(GL2 gl) throws ParseException {
    IntBuffer status = IntBuffer.allocate(1);
    gl.glLinkProgram(programId);
    gl.glGetProgramiv(programId, GL2.GL_LINK_STATUS, status);
    if (status.get(0) == 0) {
      throw new ParseException("Shader does not link. Info log: \n" + infoLog(gl, programId), 0);
    }
  }

  private int compileShader(GL2 gl, int type, String code) throws ParseException {
    int id = gl.glCreateShader(type);
    gl.glShaderSource(id, 1, new String[]{code}, new int[]{code.length()}, 0);
    gl.glCompileShader(id);
    IntBuffer status = IntBuffer.allocate(1);
    // A zero compile status, read through the ARB object query, aborts with the info log in the
    // exception message.
    gl.glGetObjectParameterivARB(id, GL2.GL_OBJECT_COMPILE_STATUS_ARB, status);
    if (status.get(0) == 0) {
      throw new ParseException("Shader does not compile. Info log: \n" + infoLog(gl, id), 0);
    }
    gl.glAttachShader(programId, id);
    // After attaching, the status is read again through glGetShaderiv, so a zero from either query
    // aborts the build.
    gl.glGetShaderiv(id, GL2.GL_OBJECT_COMPILE_STATUS_ARB, status);
    if (status.get(0) == 0) {
      throw new ParseException("Shader does not compile. Info log: \n" + infoLog(gl, id), 0);
    }
    return id;
  }

  @Override
  public void release(GL2 gl) {
    // Cached uniforms go together with their locations, which belonged to the deleted program, so
    // values must be set again after a rebuild.
    uniforms.clear();
    gl.glDeleteProgram(programId);
    programId = 0;
    shaderIds.forEach(((GL2ES2) gl)::glDeleteShader);
    shaderIds = List.of();
  }

  private static String infoLog(GL2 gl, int id) {
    IntBuffer raw = IntBuffer.allocate(1);
    gl.glGetObjectParameterivARB(id, GL2.GL_INFO_LOG_LENGTH, raw);
    int size = raw.get(0);
    // The reported length counts the terminating NUL, so 0 or 1 means there is no text and an
    // empty string is returned.
    if (size <= 1) {
      return "";
    }
    IntBuffer count = IntBuffer.allocate(1);
    ByteBuffer log = ByteBuffer.allocate(size);
    gl.glGetInfoLogARB(id, size, count, log);
    log.rewind();
    // The whole backing array, sized to the reported length, is decoded with MathUtils.CHARSET.
    return "GLSL Validation >> " + new String(log.array(), MathUtils.CHARSET);
  }

  /**
   * The overloads without a GL argument only store the value; it reaches the GPU on the next use
   * call.
   */
  public void setUniform(String name, int value) {
    uniformFor(name, UniformBinder.ofInt(value));
  }

  public void setUniform(String name, float value) {
    uniformFor(name, UniformBinder.ofFloat(value));
  }

  /**
   * Stores the value and sends it at once. glUniform affects the program currently in use, so this
   * program should already be in use on gl.
   */
  public void setUniform(GL2 gl, String name, float value) {
    applyUniform(gl, uniformFor(name, UniformBinder.ofFloat(value)));
  }

  /**
   * A known name keeps its Uniform, and only the binder is replaced, so the cached location
   * survives. A new name is appended, and the LinkedHashMap keeps first-set order for use().
   */
  private Uniform uniformFor(String name, UniformBinder binder) {
    Uniform uniform = uniforms.get(name);
    if (uniform == null) {
      uniform = new Uniform(name, binder);
      uniforms.put(name, uniform);
    } else {
      uniform.binder = binder;
    }
    return uniform;
  }

  public int getProgramId() {
    return programId;
  }

  public void use(GL2 gl) {
    gl.glUseProgram(programId);
    // Every stored uniform is sent again on each use, in the order the names were first set.
    uniforms.values().forEach(uniform -> applyUniform(gl, uniform));
  }

  private void applyUniform(GL2 gl, Uniform uniform) {
    // -1 marks a location not yet looked up. A name the program lacks is logged and, because -1 is
    // never cached, looked up again on every later application.
    int location = uniform.location;
    if (location == -1) {
      location = gl.glGetUniformLocation(programId, uniform.name);
      if (location == -1) {
        Log.log("No location for shader parameter " + uniform.name, this);
        return;
      }
      uniform.location = location;
    }
    uniform.binder.bind(gl, location);
  }

  public void unuse(GL2 gl) {
    gl.glUseProgram(0);
  }
}
