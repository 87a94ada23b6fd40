package no.torteno.promus.ping;

import no.torteno.tools.graphics.CameraCallback;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;

/**
 * Lets CameraController move the viewer's root transform around cameraPosition. Interaction state
 * is reported through the shader flag.
 */
class ViewerCallbacks implements CameraCallback {

    final PromusViewer viewer;

    ViewerCallbacks(PromusViewer viewer) {
        this.viewer = viewer;
    }

    public Transform getTransform() {
        return viewer.root.getTransform();
    }

    public Vector3 getCenter() {
        return viewer.cameraPosition;
    }

    public boolean isInteracting() {
        return viewer.shader.isInteracting();
    }

    public void setInteracting(boolean cameraMoved) {
        viewer.updateRedrawFlag(cameraMoved);
    }

    public void refresh() {
        viewer.updateProjection();
    }

}
