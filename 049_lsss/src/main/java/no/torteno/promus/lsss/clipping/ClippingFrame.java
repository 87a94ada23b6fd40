/*
 * Wraps a 3D viewer and adds a selection box that is drawn through a scene node. Pointer pixels
 * are mapped into the box's normalized coordinates, the box is resized in whole steps, and showing
 * or hiding it adds or removes that node among the canvas's children. The box only appears while
 * its node is a child of the canvas, so setCursorPosition and changeCursorSize have no visible
 * effect until showCursor has been called.
 */
package no.torteno.promus.lsss.clipping;

import com.jogamp.opengl.GL2;

import java.awt.Point;
import java.util.List;

import javax.swing.JComponent;

import no.torteno.promus.graphics.scene.SceneView;
import no.torteno.promus.ping.PromusViewer;
import no.torteno.tools.gl.shader.VisibilityNode;
import no.torteno.tools.math.geometry.Vector3;

/**
 * The PROMUS ping view's 3D canvas (042's PromusViewer) and its component, with the selection box
 * the lasso draws in front of the camera (its cursor).
 */
public class ClippingFrame {

    public final PromusViewer canvas;
    /**
     * Field initializers run before the constructor body, so canvas is still null while the box is
     * being constructed with this frame.
     */
    private final SelectionBox cursor = new SelectionBox(this);
    /** The box on the canvas, in the eye's coordinates (outside the camera's transform). */
    private final VisibilityNode cursorNode = new VisibilityNode() {
        @Override
        protected void drawSelf(GL2 gl) {
            // Called whenever the canvas draws this node, which happens only between showCursor
            // and hideCursor.
            cursor.draw(gl);
        }
    };

    public ClippingFrame(PromusViewer canvas) {
        this.canvas = canvas;
    }

    public JComponent getComponent() {
        return canvas.getComponent();
    }

    public SceneView getPanZoom() {
        return canvas;
    }

    /**
     * The box's corners in the eye's coordinates, counterclockwise as the eye sees them.
     */
    public List<Vector3> getVertices() {
        return cursor.corners();
    }

    /**
     * Centres the box on the pixel, mapped to -0.5 .. 0.5 on each axis with y up (the centre is (0, 0)).
     */
    public void setCursorPosition(Point point) {
        // The float casts keep the division from truncating. For example, on an 800 by 600 camera,
        // pixel (600, 150) gives x = 0.75 − 0.5 = 0.25 and y = −(0.25 − 0.5) = 0.25, which is
        // above and to the right of centre.
        cursor.setCursor((float) point.getX() / canvas.getCamera().getWidth() - 0.5f,
                -((float) point.getY() / canvas.getCamera().getHeight() - 0.5f));
    }

    public void changeCursorSize(int steps) {
        cursor.zoom(steps);
    }

    public void showCursor() {
        // The membership check keeps repeated calls from adding the node, and so drawing the box,
        // more than once.
        if (!canvas.getCanvas().getChildren().contains(cursorNode)) {
            canvas.getCanvas().addChild(cursorNode);
        }
    }

    public void hideCursor() {
        canvas.getCanvas().removeChild(cursorNode);
    }
}
