/*
 * Owns one GL uniform buffer feeding a named uniform block in a shader program. init creates the
 * buffer and ties the block to a fixed binding point. setData only stores the array and marks it
 * dirty. bind uploads the floats when dirty and attaches the buffer to the binding point. init
 * must run before bind, and changes made to the array after setData are not uploaded until setData
 * or init runs again.
 */
package no.torteno.tools.gl;

import com.jogamp.opengl.GL2;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.List;

import no.torteno.tools.graphics.GlResource;
import no.torteno.tools.MathUtils;

public class UniformBlock implements GlResource {
    private final String blockName;
    private final int bindingPoint;

    private int bufferId;
    private float[] data = MathUtils.EMPTY_FLOATS;
    /**
     * Set by setData and init, and cleared by the next bind after it uploads.
     */
    private boolean dirty;

    public UniformBlock(String blockName, int bindingPoint) {
        this.blockName = blockName;
        this.bindingPoint = bindingPoint;
    }

    public void setData(float[] data) {
        this.data = data;
        dirty = true;
    }

    /**
     * Counts floats, not bytes.
     */
    public int getSize() {
        return data.length;
    }

    public void init(GL2 gl, List<GlResource> resources, ShaderProgram program) {
        var buffers = IntBuffer.allocate(1);
        gl.glGenBuffers(1, buffers);
        bufferId = buffers.get(0);
        int blockIndex = gl.glGetUniformBlockIndex(program.getProgramId(), blockName);
        gl.glUniformBlockBinding(program.getProgramId(), blockIndex, bindingPoint);
        // Marks the buffer dirty so the first bind uploads data even if setData ran before init.
        dirty = true;
        resources.add(this);
    }

    @Override
    public void release(GL2 gl) {
        gl.glDeleteBuffers(1, new int[]{bufferId}, 0);
        bufferId = 0;
    }

    public void bind(GL2 gl) {
        if (dirty) {
            dirty = false;
            gl.glBindBuffer(GL2.GL_UNIFORM_BUFFER, bufferId);
            // The size in bytes is computed in long. For example, 16 floats give 64 bytes.
            gl.glBufferData(GL2.GL_UNIFORM_BUFFER, data.length * (long) Float.BYTES, FloatBuffer.wrap(data), GL2.GL_DYNAMIC_DRAW);
            gl.glBindBuffer(GL2.GL_UNIFORM_BUFFER, 0);
        }
        // Binds the buffer to the block's binding point on every call, whether or not an upload
        // happened.
        gl.glBindBufferBase(GL2.GL_UNIFORM_BUFFER, bindingPoint, bufferId);
    }

    public void unbind(GL2 gl) {
        gl.glBindBuffer(GL2.GL_UNIFORM_BUFFER, 0);
    }
}
