/*
 * Builds a GLSL program from vertex, geometry and fragment sources, then registers it in a
 * caller-owned resource list so it is released later. Uniform values are cached by name in
 * insertion order. use binds the program and pushes every cached value, looking up each location
 * on first use and caching it. The sequence is init, then setUniform at any time, then use, which
 * applies pending values. release deletes the program and its shaders and drops the uniform cache.
 */
package no.torteno.tools.gl;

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

import no.torteno.tools.graphics.GlResource;
import no.torteno.tools.MathUtils;
import no.torteno.tools.logging.Log;

/**
 * Manages OpenGL shader program
 *
 */
public class ShaderProgram implements GlResource {

    /**
     * Insertion order is the order values are applied in use. Each entry keeps its resolved
     * location across calls.
     */
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();
    /**
     * Stays 0 until init and returns to 0 after release.
     */
    private int programId;
    /**
     * Holds the shaders attached to the current program so release can delete them.
     */
    private List<Integer> shaderIds = List.of();

    /**
     * Passing an empty geometry source makes initWithGeometry skip that stage.
     */
    public void init(GL2 gl, List<GlResource> resources, String vertexSource, String fragmentSource) {
        initWithGeometry(gl, resources, vertexSource, "", fragmentSource);
    }

    /**
     * A stage whose source is an empty string is not compiled. For example, init passes "" for
     * geometry, so only two shaders are built.
     */
    public void initWithGeometry(GL2 gl, List<GlResource> resources, String vertexSource, String geometrySource, String fragmentSource) {
        programId = gl.glCreateProgram();
        var shaderIds = new ArrayList<Integer>();
        try {
            if (!vertexSource.isEmpty()) {
                shaderIds.add(compileShader(gl, GL2.GL_VERTEX_SHADER, vertexSource));
            }
            if (!geometrySource.isEmpty()) {
                shaderIds.add(compileShader(gl, GL3.GL_GEOMETRY_SHADER, geometrySource));
            }
            if (!fragmentSource.isEmpty()) {
                shaderIds.add(compileShader(gl, GL2.GL_FRAGMENT_SHADER, fragmentSource));
            }
            linkProgram(gl);
        } catch (ParseException e) {
            // Compile or link failures are logged, not thrown, so the caller gets a program that
            // may not be usable.
            Log.LOGGER.warning(e.getMessage());
        }
        // Shaders compiled before a failure are kept here, so release still deletes them.
        this.shaderIds = List.copyOf(shaderIds);
        // Always added to the list, even when compilation failed
        resources.add(this);
    }

    /**
     * Linking runs only after every non-empty stage compiled and attached. A zero status turns the
     * program info log into the exception message.
     */
    private void linkProgram(GL2 gl) throws ParseException {
        var linked = IntBuffer.allocate(1);
        gl.glLinkProgram(programId);
        gl.glGetProgramiv(programId, GL2.GL_LINK_STATUS, linked);
        if (linked.get(0) == 0) {
            throw new ParseException(
                "Shader does not link. Info log: \n" + getInfoLog(gl, programId),
                0);
        }
    }

    /**
     * The explicit source length means the string needs no terminator. The shader is attached to
     * the program only after its compile status is non-zero.
     */
    private int compileShader(GL2 gl, int type, String source) throws ParseException {
        int id = gl.glCreateShader(type);
        gl.glShaderSource(id, 1, new String[]{source}, new int[]{source.length()}, 0);
        gl.glCompileShader(id);
        var compiled = IntBuffer.allocate(1);
        gl.glGetObjectParameterivARB(id, GL2.GL_COMPILE_STATUS, compiled);
        if (compiled.get(0) == 0) {
            throw new ParseException(
                "Shader does not compile. Info log: \n" + getInfoLog(gl, id),
                0);
        }
        gl.glAttachShader(programId, id);
        gl.glGetShaderiv(id, GL2.GL_COMPILE_STATUS, compiled);
        if (compiled.get(0) == 0) {
            throw new ParseException(
                "Shader does not compile. Info log: \n" + getInfoLog(gl, id),
                0);
        }
        return id;
    }

    @Override
    public void release(GL2 gl) {
        // Cached locations belong to the old program id, so they are dropped together with the
        // values.
        uniforms.clear();
        gl.glDeleteProgram(programId);
        programId = 0;
        shaderIds.forEach(((GL2ES2) gl)::glDeleteShader);
        shaderIds = List.of();
    }

    /**
     * Reads the info log of a shader or program id and returns it with a prefix.
     */
    private static String getInfoLog(GL2 gl, int objectId) {
        IntBuffer length = IntBuffer.allocate(1);
        gl.glGetObjectParameterivARB(objectId, GL2.GL_OBJECT_INFO_LOG_LENGTH_ARB, length);
        int len = length.get(0);
        // The reported length counts the terminating null, so 0 or 1 means there is no text and an
        // empty string is returned.
        if (len <= 1) {
            return "";
        }
        var read = IntBuffer.allocate(1);
        var bytes = ByteBuffer.allocate(len);
        gl.glGetInfoLogARB(objectId, len, read, bytes);
        bytes.rewind();
        return "GLSL Validation >> " + new String(bytes.array(), MathUtils.CHARSET);
    }

    /**
     * Set integer uniform value for next program enabling
     */
    public void setUniform(String name, int value) {
        // Only stored here, and sent to GL at the next use.
        getOrCreateUniform(name, UniformValue.ofInt(value));
    }

    /**
     * Set float uniform value for next program enabling
     */
    public void setUniform(String name, float value) {
        getOrCreateUniform(name, UniformValue.ofFloat(value));
    }

    /**
     * Set float uniform for immediate use
     */
    public void setUniform(GL2 gl, String name, float value) {
        // Sends the value at once, so this program must already be current through use.
        applyUniform(gl, getOrCreateUniform(name, UniformValue.ofFloat(value)));
    }

    /**
     * Replacing the value keeps the uniform's cached location, so repeated sets need no new
     * lookup.
     */
    private Uniform getOrCreateUniform(String name, UniformValue value) {
        Uniform uniform = uniforms.get(name);
        if (uniform == null) {
            uniform = new Uniform(name, value);
            uniforms.put(name, uniform);
        } else {
            uniform.value = value;
        }
        return uniform;
    }

    public int getProgramId() {
        return programId;
    }

    public void use(GL2 gl) {
        gl.glUseProgram(programId);
        // Re-sends every cached uniform each time the program is bound.
        uniforms.values().forEach(uniform -> applyUniform(gl, uniform));
    }

    private void applyUniform(GL2 gl, Uniform uniform) {
        int location = uniform.location;
        // -1 marks a location not yet resolved.
        if (location == -1) {
            location = gl.glGetUniformLocation(programId, uniform.name);
            // An unknown or unused uniform name is logged and skipped. Because nothing is cached,
            // the lookup and log repeat on every use.
            if (location == -1) {
                Log.log("No location for shader parameter " + uniform.name, this);
                return;
            }
            uniform.location = location;
        }
        uniform.value.bind(gl, location);
    }

    public void unuse(GL2 gl) {
        gl.glUseProgram(0);
    }
}
