/*
 * Callback for a point picked in a 3D scene view.
 */
package no.torteno.promus.graphics.scene;

import no.torteno.tools.math.geometry.Vector3;

/**
 * Takes a point picked in a scene (in the ping's coordinates); update hands it on.
 */
public interface PointSelector {

    void setPoint(Vector3 point);

    void update();
}
