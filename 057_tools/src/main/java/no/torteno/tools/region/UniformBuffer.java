package no.torteno.tools.region;

import com.jogamp.opengl.GL2;

import java.nio.IntBuffer;
import java.util.Collections;
import java.util.List;

import no.torteno.tools.gl.shader.ShaderProgram;

/**
 * Send a large amount of data to the GPU in a single call and access it from a
 * named variable in the shader program.
 *
 */
public class UniformBuffer {

    private final String name;
    private DirtyFloatBuffer data;
    private int bufferId; // GPU
    private final int bindingPoint;
    private boolean uploaded = false;

    public UniformBuffer(String name, int bindingPoint) {
        this.name = name;
        this.bindingPoint = bindingPoint;
        this.data = new DirtyFloatBuffer(Collections.emptyList());
    }

    /**
     * Runs once, on the first bind, so the block is linked only in the shader passed then. Later
     * binds with another shader do not link it there.
     */
    private void ensureBuffer(GL2 gl, ShaderProgram shader) {
        // generate buffer and link the named uniform block to the binding point
        IntBuffer uboBuffer = IntBuffer.allocate(1);
        gl.glGenBuffers(1, uboBuffer);
        bufferId = uboBuffer.get(0);
        int blockLocation = gl.glGetUniformBlockIndex(shader.getProgramId(), name);
        gl.glUniformBlockBinding(shader.getProgramId(), blockLocation, bindingPoint);
        uploaded = true;
    }

    public void setData(List<Float> data) {
        this.data = new DirtyFloatBuffer(data);
    }

    public void setDirty(boolean dirty) {
        data.setDirty(dirty);
    }

    public int getSize() {
        return data.length;
    }

    /**
     * Needs a current GL context. Data is sent only when dirty, but the binding point is set on
     * every call.
     */
    public void bind(GL2 gl, ShaderProgram shader) {
        if (!uploaded) {
            ensureBuffer(gl, shader);
        }
        upload(gl);
    }

    /**
     * Clears only the GL_UNIFORM_BUFFER target; the indexed binding point keeps this buffer.
     */
    public void unbind(GL2 gl) {
        unbindBuffer(gl);
    }

    /**
     * Upload new data to the UBO if there are changes. Always bind the UBO.
     *
     * @param gl
     */
    private void upload(GL2 gl) {
        DirtyFloatBuffer b = this.data;
        if (b.isDirty()) {
            gl.glBindBuffer(GL2.GL_UNIFORM_BUFFER, bufferId);
            // The byte count is the float count times 4, so 16 floats send 64 bytes. setData
            // always starts dirty, so the next bind re-sends everything.
            gl.glBufferData(GL2.GL_UNIFORM_BUFFER, b.length * Float.BYTES, b.buffer, GL2.GL_DYNAMIC_DRAW);
            unbindBuffer(gl);
            b.setDirty(false);
        }
        gl.glBindBufferBase(GL2.GL_UNIFORM_BUFFER, bindingPoint, bufferId);
    }

    private void unbindBuffer(GL2 gl) {
        gl.glBindBuffer(GL2.GL_UNIFORM_BUFFER, 0);
    }
}
