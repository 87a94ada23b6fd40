/*
 * Owns one GL uniform buffer that feeds a named uniform block of a shader program through a fixed
 * binding point. attach creates the buffer and ties the block to the binding point, reading the
 * program id, so it must follow the program's build. setData only stores the floats and marks them
 * dirty. The next bind uploads them and then binds the buffer to the binding point.
 */
package no.torteno.tools.graphics;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GL3;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.List;

import no.torteno.tools.MathUtils;

public final class UniformBuffer implements GlResource {

  private final String blockName;
  private final int bindingPoint;
  private int bufferId;
  private float[] data = MathUtils.EMPTY_FLOATS;
  /**
   * setData and attach set this flag, and bind clears it after uploading, so unchanged data is
   * uploaded only once.
   */
  private boolean dirty;

  public UniformBuffer(String blockName, int bindingPoint) {
    this.blockName = blockName;
    this.bindingPoint = bindingPoint;
  }

  public void setData(float[] data) {
    this.data = data;
    dirty = true;
  }

  public int getSize() {
    return data.length;
  }

  public void attach(GL2 gl, List<GlResource> resources, ShaderProgram program) {
    IntBuffer buf = IntBuffer.allocate(1);
    gl.glGenBuffers(1, buf);
    bufferId = buf.get(0);
    int index = gl.glGetUniformBlockIndex(program.getProgramId(), blockName);
    gl.glUniformBlockBinding(program.getProgramId(), index, bindingPoint);
    dirty = true;
    resources.add(this);
  }

  @Override
  public void release(GL2 gl) {
    gl.glDeleteBuffers(1, new int[] {bufferId}, 0);
    bufferId = 0;
  }

  public void bind(GL2 gl) {
    if (dirty) {
      dirty = false;
      gl.glBindBuffer(GL3.GL_UNIFORM_BUFFER, bufferId);
      // The byte size is computed in long; for example, 4 floats give 16 bytes.
      gl.glBufferData(GL3.GL_UNIFORM_BUFFER, data.length * (long) Float.BYTES,
          FloatBuffer.wrap(data), GL3.GL_DYNAMIC_DRAW);
      gl.glBindBuffer(GL3.GL_UNIFORM_BUFFER, 0);
    }
    // The buffer is bound to its binding point on every call, even when nothing was uploaded.
    gl.glBindBufferBase(GL3.GL_UNIFORM_BUFFER, bindingPoint, bufferId);
  }

  public void unbind(GL2 gl) {
    gl.glBindBuffer(GL3.GL_UNIFORM_BUFFER, 0);
  }
}
