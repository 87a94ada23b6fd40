/*
 * Holds float data for an OpenGL buffer object and binds it either as the vertex position array
 * or, for a nonzero unit, as a texture coordinate array, reading three floats per element. The
 * buffer id is generated on the first bind, and the data is uploaded on any bind while the dirty
 * flag is set.
 */
package no.torteno.tools.region;

import com.jogamp.opengl.GL2;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.List;

import no.torteno.tools.math.geometry.Vector3;

public class VertexBuffer {

    private int vbo;
    private FloatBuffer buffer = FloatBuffer.wrap(new float[0]);
    private int byteSize;
    private boolean created = false;
    private boolean dirty = true;

    public void setData(float[] data) {
        buffer = FloatBuffer.wrap(data);
        // The byte size drives both the upload and the vertex count, e.g. 9 floats give 36 bytes.
        byteSize = data.length * Float.BYTES;
        dirty = true;
    }

    public void setVertices(List<Vector3> vertices) {
        float[] data = new float[vertices.size() * 3];
        int i = 0;
        for (Vector3 v : vertices) {
            data[i++] = v.x;
            data[i++] = v.y;
            data[i++] = v.z;
        }
        setData(data);
    }

    private void createBuffer(GL2 gl) {
        // generate buffer
        IntBuffer vboBuffer = IntBuffer.allocate(1);
        gl.glGenBuffers(1, vboBuffer);
        vbo = vboBuffer.get(0);
        created = true;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * A nonzero unit goes straight to glActiveTexture, so it must be a GL texture unit enum; 0
     * selects the vertex array.
     */
    public void bindUnit(GL2 gl, int unit) {
        if (!created) {
            createBuffer(gl);
        }
        bindPointers(gl, unit);
    }

    public void bind(GL2 gl) {
        bindUnit(gl, 0);
    }

    private void bindPointers(GL2 gl, int unit) {
        // upload buffer data
        if (dirty) {
            gl.glBindBuffer(GL2.GL_ARRAY_BUFFER, vbo);
            gl.glBufferData(GL2.GL_ARRAY_BUFFER, byteSize, buffer, GL2.GL_DYNAMIC_DRAW);
        }
        if (unit != 0) {
            gl.glActiveTexture(unit);
            gl.glClientActiveTexture(unit);
            gl.glEnableClientState(GL2.GL_TEXTURE_COORD_ARRAY);
        } else {
            gl.glEnableClientState(GL2.GL_VERTEX_ARRAY);    // enable vertex arrays
        }
        // The pointer calls below read from whichever array buffer is bound, at offset 0, so it is
        // bound again even when nothing was uploaded.
        gl.glBindBuffer(GL2.GL_ARRAY_BUFFER, vbo);

        if (unit != 0) {
            gl.glTexCoordPointer(3, GL2.GL_FLOAT, 0, 0L);
        } else {
            gl.glVertexPointer(3, GL2.GL_FLOAT, 0, 0L);      // setup pointers
        }

    }

    public void draw(GL2 gl, int action) {
        // The vertex count is bytes / 4 / 3, e.g. 36 bytes draw 3 vertices; action is a GL
        // primitive mode.
        gl.glDrawArrays(action, 0, byteSize / Float.BYTES / 3);
        gl.glFlush();
    }

    public void unbindUnit(GL2 gl, int unit) {
        if (unit != 0) {
            gl.glClientActiveTexture(unit);
            gl.glDisableClientState(GL2.GL_TEXTURE_COORD_ARRAY);
        } else {
            gl.glDisableClientState(GL2.GL_VERTEX_ARRAY);
        }
        // Clearing the binding means later client-side pointer calls are not taken as offsets into
        // this buffer.
        gl.glBindBuffer(GL2.GL_ARRAY_BUFFER, 0);
    }

    public void unbind(GL2 gl) {
        unbindUnit(gl, 0);
    }
}
