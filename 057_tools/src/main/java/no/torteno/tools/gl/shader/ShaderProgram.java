/*
 * Wraps one GL program object. build compiles each non-empty source, attaches it and links.
 * Uniform values are recorded by name in slots. They are uploaded when bind makes the program
 * current, or at once through setUniformNow. Each slot caches its location after the first
 * successful lookup. Linking clears all recorded uniforms, so values must be set after build for
 * bind to apply them.
 */
package no.torteno.tools.gl.shader;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GL3;
import lombok.SneakyThrows;
import no.torteno.tools.MathUtils;
import no.torteno.tools.logging.Log;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Map;

public class ShaderProgram {

    /**
     * Insertion order is kept, so bind uploads uniforms in the order their names were first set.
     */
    private final Map<String, UniformSlot> uniforms = new LinkedHashMap<>();
    private final int programId;

    public ShaderProgram(final GL2 gl) {
        // The program object is created at construction, so a GL context must already be current
        // here.
        programId = gl.glCreateProgram();
    }

    /**
     * An empty source skips that stage, while a null source fails on isEmpty. Compile and link
     * failures escape as a ParseException through SneakyThrows. Shaders attached
     * before a failure stay attached.
     */
    public void build(final GL2 gl, final String vertexProgram, final String geometryProgram, final String fragmentProgram) throws ParseException {
        if (!vertexProgram.isEmpty())
            compileShader(gl, GL2.GL_VERTEX_SHADER, vertexProgram);
        if (!geometryProgram.isEmpty())
            compileShader(gl, GL3.GL_GEOMETRY_SHADER_ARB, geometryProgram);
        if (!fragmentProgram.isEmpty())
            compileShader(gl, GL2.GL_FRAGMENT_SHADER, fragmentProgram);
        link(gl);
    }

    public void buildFromVertexAndFragment(final GL2 gl, final String vertexProgram, final String fragmentProgram) throws ParseException {
        build(gl, vertexProgram, "", fragmentProgram);
    }

    @SneakyThrows
    private void link(final GL2 gl) {
        // Clearing the slots also drops their cached locations, which a relink can change.
        uniforms.clear();
        final IntBuffer status = IntBuffer.allocate(1);
        gl.glLinkProgram(programId);
        gl.glGetProgramiv(programId, GL2.GL_LINK_STATUS, status);
        if (status.get(0) == 0)
            throw new ParseException("Shader does not link. Info log: \n" + getInfoLog(gl, programId), 0);

    }

    @SneakyThrows
    private void compileShader(final GL2 gl, final int shaderType, final String code) {

        final int shaderId = gl.glCreateShader(shaderType);
        // The explicit length array passes the whole string, so the source needs no terminator.
        gl.glShaderSource(shaderId, 1, new String[]{code}, IntBuffer.wrap(new int[]{code.length()}));
        gl.glCompileShader(shaderId);

        final IntBuffer status = IntBuffer.allocate(1);
        // Status is checked through the ARB query before the shader is attached and through the
        // core query after. Either failure throws with the shader's info log.
        gl.glGetObjectParameterivARB(shaderId, GL2.GL_OBJECT_COMPILE_STATUS_ARB, status);
        if (status.get(0) == 0)
            throw new ParseException("Shader does not compile. Info log: \n" + getInfoLog(gl, shaderId), 0);
        gl.glAttachShader(programId, shaderId);

        gl.glGetShaderiv(shaderId, GL2.GL_COMPILE_STATUS, status);
        if (status.get(0) == 0)
            throw new ParseException("Shader does not compile. Info log: \n" + getInfoLog(gl, shaderId), 0);

    }

    /**
     * Used for both shader ids and the program id. A log length of 0 or 1 means there is no text
     * beyond the terminator, so an empty string is returned.
     */
    private static String getInfoLog(final GL2 gl, final int shaderId) {
        final IntBuffer lengthBuffer = IntBuffer.allocate(1);
        gl.glGetObjectParameterivARB(shaderId, GL2.GL_OBJECT_INFO_LOG_LENGTH_ARB, lengthBuffer);
        final int infoLength = lengthBuffer.get(0);
        if (infoLength <= 1)
            return "";
        final IntBuffer written = IntBuffer.allocate(1);
        final ByteBuffer buffer = ByteBuffer.allocate(infoLength);
        gl.glGetInfoLogARB(shaderId, infoLength, written, buffer);
        buffer.rewind();
        return "GLSL Validation >> " + new String(buffer.array(), MathUtils.CHARSET);
    }

    /**
     * Only stores the value, which reaches GL on the next bind. Setting the same name again
     * replaces the value but keeps the slot and its cached location.
     */
    public void setUniform(final String name, final int value) {
        final UniformSlot slot = getOrCreateUniform(name);
        slot.value = new IntUniformValue(value);
    }

    public void setUniform(final String name, final float value) {
        final UniformSlot slot = getOrCreateUniform(name);
        slot.value = new FloatUniformValue(value);
    }

    /**
     * Uploads at once, so this program must already be current, since glUniform writes to the
     * program in use. The value is also kept for later binds.
     */
    public void setUniformNow(final GL2 gl, final String name, final float value) {
        final UniformSlot slot = getOrCreateUniform(name);
        slot.value = new FloatUniformValue(value);
        applyUniform(gl, slot);
    }

    /**
     * A slot is created once per name between links. All three callers set its value right after,
     * so applyUniform never sees a null value.
     */
    private UniformSlot getOrCreateUniform(final String name) {
        UniformSlot slot = uniforms.get(name);
        if (slot == null) {
            slot = new UniformSlot(name);
            uniforms.put(name, slot);
        }
        return slot;
    }

    public int getProgramId() {
        return programId;
    }

    public void bind(final GL2 gl) {
        gl.glUseProgram(programId);
        uniforms.values().forEach(slot -> applyUniform(gl, slot));
    }

    private void applyUniform(final GL2 gl, final UniformSlot slot) {
        int loc = slot.location;
        // A location of -1 marks an unresolved uniform. A failed lookup, such as a uniform the
        // linker dropped as inactive, logs and leaves -1, so the lookup and the log repeat on
        // every apply.
        if (loc == -1) {
            loc = gl.glGetUniformLocation(programId, slot.name);
            if (loc == -1) {
                Log.log("No location for shader parameter " + slot.name, this);
                return;
            }
            slot.location = loc;
        }
        slot.value.apply(gl, loc);

    }

    public void unbind(final GL2 gl) {
        // Binding 0 leaves no program current, and the recorded uniforms stay for the next bind.
        gl.glUseProgram(0);
    }


}
