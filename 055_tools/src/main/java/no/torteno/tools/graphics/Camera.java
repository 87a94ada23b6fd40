/*
 * Camera state that the mouse controller drives: a view transform, a pivot to turn and zoom about,
 * an interaction flag and redraw requests.
 */
package no.torteno.tools.graphics;

import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;

public interface Camera {

    Transform getTransform();

    void setTransform(Transform transform);

    Vector3 getPivot();

    boolean isInteracting();

    /**
     * Informs the camera of mouse events.
     */
    void setInteracting(boolean b);

    void requestRedraw();
}
