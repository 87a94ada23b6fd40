package no.torteno.promus.ping;

import no.torteno.tools.region.CameraHost;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;

/**
 * Lets MouseCameraController move the viewer's root transform around cameraPosition. Interaction state
 * is reported through the shader flag.
 */
class ViewerCallbacks implements CameraHost {

    final PromusViewer viewer;

    ViewerCallbacks(PromusViewer viewer) {
        this.viewer = viewer;
    }

    public Transform getTransform() {
        return viewer.root.getTransform();
    }

    public Vector3 getPivot() {
        return viewer.cameraPosition;
    }

    public boolean isBusy() {
        return viewer.shader.isInteracting();
    }

    public void setDragging(boolean cameraMoved) {
        viewer.updateRedrawFlag(cameraMoved);
    }

    public void redraw() {
        viewer.updateProjection();
    }

}
