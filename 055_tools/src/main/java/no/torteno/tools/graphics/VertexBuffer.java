/*
 * Keeps a float array of xyz triples in one GL array buffer and feeds it to the fixed-function
 * vertex array or a texture-coordinate array. attach creates the buffer. setData or setPoints
 * replaces the array and marks it dirty, and the next enableArray uploads it. A draw is
 * enableArray or bind, then drawArrays, then disableArray or disable with the same texture value.
 */
package no.torteno.tools.graphics;

import com.jogamp.opengl.GL2;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.List;

import no.torteno.tools.MathUtils;
import no.torteno.tools.math.geometry.Vector3;

public final class VertexBuffer implements GlResource {

  private int vbo;
  private float[] data = MathUtils.EMPTY_FLOATS;
  private boolean dirty;

  public void setData(float[] data) {
    this.data = data;
    dirty = true;
  }

  public void setPoints(List<Vector3> points) {
    setData(toFloatArray(points));
  }

  /**
   * Points are flattened in list order; two points give six floats: x0, y0, z0, x1, y1, z1.
   */
  private static float[] toFloatArray(List<Vector3> points) {
    float[] result = new float[3 * points.size()];
    int i = 0;
    for (Vector3 point : points) {
      result[i++] = point.x;
      result[i++] = point.y;
      result[i++] = point.z;
    }
    return result;
  }

  public void attach(GL2 gl, List<GlResource> resources) {
    IntBuffer buf = IntBuffer.allocate(1);
    gl.glGenBuffers(1, buf);
    vbo = buf.get(0);
    dirty = true;
    resources.add(this);
  }

  @Override
  public void release(GL2 gl) {
    gl.glDeleteBuffers(1, new int[] {vbo}, 0);
    vbo = 0;
  }

  public void bind(GL2 gl) {
    enableArray(gl, 0);
  }

  /**
   * A texture value of 0 selects the vertex array. Any other value is used as the texture unit
   * whose coordinate array receives the triples.
   */
  public void enableArray(GL2 gl, int texture) {
    if (dirty) {
      dirty = false;
      gl.glBindBuffer(GL2.GL_ARRAY_BUFFER, vbo);
      // The upload happens only once per change of data.
      gl.glBufferData(GL2.GL_ARRAY_BUFFER, data.length * (long) Float.BYTES, FloatBuffer.wrap(data),
          GL2.GL_DYNAMIC_DRAW);
    }
    if (texture != 0) {
      gl.glActiveTexture(texture);
      gl.glClientActiveTexture(texture);
      gl.glEnableClientState(GL2.GL_TEXTURE_COORD_ARRAY);
    } else {
      gl.glEnableClientState(GL2.GL_VERTEX_ARRAY);
    }
    gl.glBindBuffer(GL2.GL_ARRAY_BUFFER, vbo);
    if (texture != 0) {
      // Stride 0 and offset 0 mean the triples are tightly packed from the start of the bound
      // buffer.
      gl.glTexCoordPointer(3, GL2.GL_FLOAT, 0, 0L);
    } else {
      gl.glVertexPointer(3, GL2.GL_FLOAT, 0, 0L);
    }
  }

  public void drawArrays(GL2 gl, int mode) {
    // The vertex count is the float count divided by three, so 7 floats draw 2 vertices and the
    // leftover float is ignored.
    gl.glDrawArrays(mode, 0, data.length / 3);
    gl.glFlush();
  }

  public void disableArray(GL2 gl, int texture) {
    if (texture != 0) {
      gl.glClientActiveTexture(texture);
      gl.glDisableClientState(GL2.GL_TEXTURE_COORD_ARRAY);
    } else {
      gl.glDisableClientState(GL2.GL_VERTEX_ARRAY);
    }
    // Unbinding the array buffer leaves later client-array calls unaffected by this buffer.
    gl.glBindBuffer(GL2.GL_ARRAY_BUFFER, 0);
  }

  public void disable(GL2 gl) {
    disableArray(gl, 0);
  }
}
