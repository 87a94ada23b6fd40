/*
 * Holds xyz floats and uploads them to a GL array buffer the next time the data is bound after a
 * change. Unit 0 feeds the buffer as vertex positions, and any other unit feeds it as
 * three-component texture coordinates. Calls must run in the order init, setVertices, bind or
 * bindToUnit, draw, then a matching unbind. draw uses the vertex count of the last array set.
 */
package no.torteno.tools.gl;

import com.jogamp.opengl.GL2;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.List;

import no.torteno.tools.graphics.GlResource;
import no.torteno.tools.MathUtils;
import no.torteno.tools.math.geometry.Vector3;

public class VertexBuffer implements GlResource {

    private int bufferId;
    /**
     * Flat x, y, z triples; vertex i starts at index 3i.
     */
    private float[] vertices = MathUtils.EMPTY_FLOATS;
    private boolean dirty;

    public void setVertices(float[] vertices) {
        this.vertices = vertices;
        dirty = true;
    }

    public void setVertices(List<Vector3> points) {
        setVertices(toFloatArray(points));
    }

    /**
     * Packs points in order. For example, two points give six floats: x0, y0, z0, x1, y1, z1.
     */
    private static float[] toFloatArray(List<Vector3> points) {
        float[] coords = new float[points.size() * 3];
        int index = 0;
        for (Vector3 point : points) {
            coords[index++] = point.getX();
            coords[index++] = point.getY();
            coords[index++] = point.getZ();
        }
        return coords;
    }

    public void init(GL2 gl, List<GlResource> resources) {
        var buffers = IntBuffer.allocate(1);
        gl.glGenBuffers(1, buffers);
        bufferId = buffers.get(0);
        // Marks the buffer dirty so the first bind uploads whatever vertices were already set.
        dirty = true;
        resources.add(this);
    }

    @Override
    public void release(GL2 gl) {
        gl.glDeleteBuffers(1, new int[]{bufferId}, 0);
        bufferId = 0;
    }

    public void bind(GL2 gl) {
        bindToUnit(gl, 0);
    }

    /**
     * A non-zero unit goes straight to glActiveTexture and glClientActiveTexture, so it must be a
     * texture unit enum, not an index.
     */
    public void bindToUnit(GL2 gl, int unit) {
        if (dirty) {
            dirty = false;
            gl.glBindBuffer(GL2.GL_ARRAY_BUFFER, bufferId);
            gl.glBufferData(GL2.GL_ARRAY_BUFFER, vertices.length * (long) Float.BYTES,
                FloatBuffer.wrap(vertices), GL2.GL_DYNAMIC_DRAW);
        }
        if (unit != 0) {
            gl.glActiveTexture(unit);
            gl.glClientActiveTexture(unit);
            gl.glEnableClientState(GL2.GL_TEXTURE_COORD_ARRAY);
        } else {
            gl.glEnableClientState(GL2.GL_VERTEX_ARRAY);
        }
        gl.glBindBuffer(GL2.GL_ARRAY_BUFFER, bufferId);
        if (unit != 0) {
            // Stride 0 means the triples are tightly packed, and offset 0 reads from the start of
            // the bound buffer.
            gl.glTexCoordPointer(3, GL2.GL_FLOAT, 0, 0L);
        } else {
            gl.glVertexPointer(3, GL2.GL_FLOAT, 0, 0L);
        }
    }

    public void draw(GL2 gl, int mode) {
        // Integer division drops any floats left over. For example, 10 floats draw 3 vertices.
        gl.glDrawArrays(mode, 0, vertices.length / 3);
        gl.glFlush();
    }

    /**
     * Disables the same client array that bindToUnit enabled for this unit, then clears the array
     * buffer binding.
     */
    public void unbindFromUnit(GL2 gl, int unit) {
        if (unit != 0) {
            gl.glClientActiveTexture(unit);
            gl.glDisableClientState(GL2.GL_TEXTURE_COORD_ARRAY);
        } else {
            gl.glDisableClientState(GL2.GL_VERTEX_ARRAY);
        }
        gl.glBindBuffer(GL2.GL_ARRAY_BUFFER, 0);
    }

    public void unbind(GL2 gl) {
        unbindFromUnit(gl, 0);
    }
}
