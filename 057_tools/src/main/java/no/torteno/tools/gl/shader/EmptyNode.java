package no.torteno.tools.gl.shader;

import com.jogamp.opengl.GL2;

/**
 * Singleton instance is returned when you use {@code VisibilityNode#EMPTY}.
 */
class EmptyNode extends VisibilityNode {

    /**
     * Draws nothing, so EMPTY can stand in wherever a node is needed.
     */
    @Override protected void drawSelf(GL2 gl) {
        // Nothingness!
    }

}
