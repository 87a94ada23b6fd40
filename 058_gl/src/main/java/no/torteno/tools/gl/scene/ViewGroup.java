/*
 * Root group that holds the camera, so children added or removed anywhere below find it through
 * getCamera. refresh asks the camera to update.
 */
package no.torteno.tools.gl.scene;

import org.jetbrains.annotations.Nullable;

class ViewGroup extends NodeGroup {

    private final Camera camera;

    ViewGroup(Camera camera) {
        this.camera = camera;
    }

    @Override
    @Nullable
    Camera getCamera() {
        return camera;
    }

    @Override
    public void refresh() {
        camera.update();
    }
}
