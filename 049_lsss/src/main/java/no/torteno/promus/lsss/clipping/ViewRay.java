package no.torteno.promus.lsss.clipping;

import no.torteno.tools.math.geometry.Vector3;

/**
 * Holds a screen position between setPosition and rayDirection.
 */
final class ViewRay {

    private float screenX;
    private float screenY;

    final PingPointPicker owner;

    ViewRay(PingPointPicker owner) {
        this.owner = owner;
    }

    final void setPosition(float screenX, float screenY) {
        this.screenX = screenX;
        this.screenY = screenY;
    }

    /* Direction from the camera through the screen position, in camera space.
    *
    * Note: View origin is not factored in here, callers transform and
    * subtract it themselves.*/
    final Vector3 rayDirection() {

        float depth = owner.view.getCamera().getDistance();
        float fieldOfView = owner.view.getCamera().getFieldOfView();
        float aspectRatio = owner.view.getCamera().getWidth() / owner.view.getCamera().getHeight();

        // Half the frustum height at the camera distance. With a 90° view and distance 10 it is
        // 10, so screenY 0.5 gives worldY 10. X is widened by the aspect ratio, and -depth points
        // along the camera's viewing axis.
        float halfHeight = (float) Math.tan(Math.toRadians(fieldOfView / 2)) * depth;
        float worldY = halfHeight * 2 * screenY;
        float worldX = halfHeight * 2 * screenX * aspectRatio;

        return new Vector3(worldX, worldY, -depth);
    }

}
