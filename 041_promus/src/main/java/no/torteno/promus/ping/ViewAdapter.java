/*
 * Lets a CameraMouseHandler steer a SceneView by reading and writing its root node transform, with
 * the clip range recomputed on each redraw request.
 */
package no.torteno.promus.ping;

import no.torteno.tools.graphics.CameraTarget;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;

/**
 * Adapts the scene view to the camera mouse handler.
 */
class ViewAdapter implements CameraTarget {
    final SceneView view;

    ViewAdapter(SceneView view) {
        this.view = view;
    }

    @Override
    public Transform getTransform() {
        return view.rootNode.getTransform();
    }

    @Override
    public void setTransform(Transform transform) {
        view.rootNode.setTransform(transform);
    }

    /**
     * Returns the center set by updateCursorPosition, not the view's eye position.
     */
    @Override
    public Vector3 getEyePosition() {
        return view.center;
    }

    @Override
    public boolean isReady() {
        return view.shaderProgram.isReady();
    }

    /**
     * Passes the flag as the cursor state, so the view's own forceRender setting still applies.
     */
    @Override
    public void setForceRender(boolean forceRender) {
        view.applyRenderFlag(forceRender);
    }

    @Override
    public void requestRedraw() {
        view.updateClipRange();
    }
}
