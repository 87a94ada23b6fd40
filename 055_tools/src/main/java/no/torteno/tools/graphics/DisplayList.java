/*
 * Records what a callback draws into an OpenGL display list and recompiles it on the next call
 * after markDirty. register must run first with a current context, and it adds the list to the
 * caller's resources for later release.
 */
package no.torteno.tools.graphics;

import com.jogamp.opengl.GL2;

import no.torteno.tools.logging.Log;

import java.util.List;
import java.util.function.Consumer;

public final class DisplayList implements GlResource {

    private final Consumer<GL2> drawer;

    private int listId;
    private boolean dirty;

    public DisplayList(Consumer<GL2> drawer) {
        this.drawer = drawer;
    }

    public void register(GL2 gl, List<GlResource> resources) {
        listId = gl.glGenLists(1);
        if (listId == 0) {
            Log.LOGGER.warning("Error making display list");
        }
        // Starting dirty makes the first call compile the list.
        dirty = true;
        resources.add(this);
    }

    @Override
    public void release(GL2 gl) {
        if (listId != 0) {
            gl.glDeleteLists(listId, 1);
            // Zeroing the id makes a second release a no-op.
            listId = 0;
        }
    }

    public void markDirty() {
        dirty = true;
    }

    public void call(GL2 gl) {
        if (dirty) {
            dirty = false;
            compile(gl);
        }
        gl.glCallList(listId);
    }

    private void compile(GL2 gl) {
        gl.glNewList(listId, GL2.GL_COMPILE);
        drawer.accept(gl);
        gl.glEndList();
    }
}
