package no.torteno.tools.gl.shader;

import com.jogamp.opengl.GL2;

import java.awt.event.MouseEvent;

import no.torteno.tools.math.geometry.Vector3;

/**
 * Leaf node drawn in exactly one of the two passes, depending on whether it is hidden.
 */
public abstract class VisibilityNode extends SceneNode {

    /**
     * A single shared instance that draws nothing.
     */
    static final public VisibilityNode EMPTY = new EmptyNode();

    // Hidden nodes are drawn in the transparent pass instead of the opaque one.
    private boolean hidden;

    protected VisibilityNode() {
    }

    public void hide() {
        // The parent's count is read only at addChild, so hide must come first for the transparent
        // pass to reach this node.
        hidden = true;
    }

    @Override public int getNodeCount() {
        // Counts this node as one hidden leaf, which lets groups skip the transparent pass when
        // none exist.
        return hidden ? 1 : 0;
    }

    /**
     * Implement this to draw the contents of the {@code VisibilityNode}.
     *
     * @param gl Canvas
     */
    protected abstract void drawSelf(GL2 gl);

    @Override
    protected void renderOpaque(GL2 gl) {
        if (!hidden) {
            drawSelf(gl);
        }
    }

    @Override
    protected void renderTransparent(GL2 gl) {
        if (hidden) {
            drawSelf(gl);
        }
    }

    /**
     * Override, if you need to handle mouse events.
     */
    public boolean handleMouse(MouseEvent e) {
        return false;
    }

    public Vector3 getMinCorner() {
        return new Vector3(-1, -1, -1);
    }

}
