/*
 * Gives a picker what it needs to cast a ray from the pointer: the camera's pixel size, field of
 * view and eye distance, the camera-to-scene transform and the orbit centre. Repainting and the
 * overlay colour are provided as defaults.
 */
package no.torteno.promus.graphics.scene;

import java.awt.Color;

import javax.swing.JComponent;

import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;

/**
 * A 3D view of a ping's scene (042's PromusViewer): its camera and the transform from camera to
 * scene coordinates, which a pick ray through the pointer is turned by.
 */
public interface SceneView {

    Camera getCamera();

    /**
     * From the camera's coordinates (the eye at the origin, looking along -z) to the scene's.
     */
    Transform getViewTransform();

    /**
     * The point the camera orbits, in the scene's coordinates.
     */
    Vector3 getCenter();

    /**
     * The canvas the scene is drawn on.
     */
    JComponent getComponent();

    /**
     * Draws the scene again.
     */
    default void repaint() {
        // Delegates to the canvas, so an implementation only has to supply getComponent.
        getComponent().repaint();
    }

    /**
     * The colour of lines and marks drawn over a scene (on its white background).
     */
    static Color getForegroundColor() {
        // A fixed colour, not read from the component.
        return Color.BLACK;
    }

    /**
     * The view's size in pixels, its vertical field of view in degrees and the eye's distance to
     * the point it orbits.
     */
    interface Camera {
        float getWidth();

        float getHeight();

        float getDistance();

        float getFieldOfView();

        /** The eye's distance to the point it orbits, as {@link #getDistance()}. */
        default float getDepth() {
            return getDistance();
        }
    }
}
