package no.torteno.tools.gl.shader;

import com.jogamp.opengl.GL2;

import no.torteno.tools.math.geometry.Vector3;

import org.jetbrains.annotations.Nullable;

/**
 * A scene is represented as a composite structure of draw primitives.
 *
 * <ul>
 * <li>{@code GroupNode}: Node with a list of children.</li>
 * <li>{@code TransformNode}: Group of children has a joint transformation.</li>
 * <li>{@code VisibilityNode}: Node is either visible (always draw) or hidden (draw last).</li>
 * </ul>
 */
public abstract class SceneNode {

    /**
     * Parent node, or null.
     */
    @Nullable
    private GroupNode parent;
    /**
     * setVisible fires notifyChanged only when this value actually changes.
     */
    private boolean visible = true;

    protected SceneNode() {
    }

    @Nullable public GroupNode getParent() {
        return parent;
    }

    /**
     * Set by {@link GroupNode} when this node is added or removed.
     */
    public void setParent(@Nullable GroupNode parent) {
        this.parent = parent;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            notifyChanged();
        }
    }

    public void toggleVisible() {
        setVisible(!isVisible());
    }

    /**
     * The number of hidden leaves at or below this node; groups use it to skip the transparent
     * pass.
     */
    public abstract int getNodeCount();

    /**
     * Propagate a changed notification to all ancestors.
     */
    public void notifyChanged() {
        // The change travels up to the root, which repaints its canvases.
        if (parent != null) {
            parent.notifyChanged();
        }
    }

    /**
     * @param p Point in the local coordinate system.
     *
     * @return The corresponding world coordinates for point {@code p}.
     */
    public Vector3 transformPoint(Vector3 p) {
        // A plain node has no transform of its own; only ancestors contribute.
        return parent != null
                  ? parent.transformPoint(p)
                  : p;
    }

    /**
     * @param p Point in the world coordinate system.
     *
     * @return The corresponding local coordinates for point {@code p}.
     */
    public Vector3 inverseTransformPoint(Vector3 p) {
        // Ancestors are undone in order from the root down to this node.
        return parent != null
                  ? parent.inverseTransformPoint(p)
                  : p;
    }

    /**
     * Called when the {@code gl} has been initialized.
     */
    public void initGl(GL2 gl) {
    }

    protected abstract void renderOpaque(GL2 gl);

    protected abstract void renderTransparent(GL2 gl);
}
