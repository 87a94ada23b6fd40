/*
 * Callbacks a camera controller uses to read the scene transform and pivot, flag dragging and
 * request repaints.
 */
package no.torteno.tools.region;

import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;

public interface CameraHost {

    Transform getTransform();

    Vector3 getPivot();

    boolean isBusy();

    void setDragging(boolean dragging);

    void redraw();

}
