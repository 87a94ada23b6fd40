package no.torteno.tools.gl.scene;

import com.jogamp.opengl.GL2;

import no.torteno.tools.math.geometry.Vector3;

import org.jetbrains.annotations.Nullable;

/**
 * Node of a camera's scene. Each frame runs prepare over the tree, then draw, then display.
 */
public abstract class Node {

    @Nullable
    private NodeGroup parent;
    private final boolean enabled = true;

    @Nullable
    public NodeGroup getParent() {
        return parent;
    }

    void setParent(@Nullable NodeGroup parent) {
        this.parent = parent;
    }

    /**
     * The camera of the tree this node is in, or null while it is in none.
     */
    @Nullable
    Camera getCamera() {
        return parent != null ? parent.getCamera() : null;
    }

    public void detach() {
        if (parent != null) {
            parent.removeChild(this);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Asks for a repaint; the request goes up to the root.
     */
    public void refresh() {
        if (parent != null) {
            parent.refresh();
        }
    }

    /**
     * From this node's coordinates to the root's.
     */
    public Vector3 toParent(Vector3 point) {
        return parent != null ? parent.toParent(point) : point;
    }

    /**
     * From the root's coordinates to this node's.
     */
    public Vector3 toLocal(Vector3 point) {
        return parent != null ? parent.toLocal(point) : point;
    }

    /**
     * Called with a current context when the node joins a camera's tree.
     */
    void init(GL2 gl) {
    }

    /**
     * Called once a frame after prepare and draw.
     */
    void display(GL2 gl) {
    }

    /**
     * Returns true when the node is drawn completely by this pass, so draw may skip it.
     */
    protected abstract boolean prepare(GL2 gl);

    protected abstract void draw(GL2 gl);
}
