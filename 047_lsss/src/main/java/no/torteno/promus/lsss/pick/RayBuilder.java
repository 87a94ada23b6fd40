/*
 * Turns a normalised mouse position, set through setMouse, into the matching point on the camera's
 * near plane in eye coordinates.
 */
package no.torteno.promus.lsss.pick;

import no.torteno.tools.math.geom.Position;

class RayBuilder {
	
	private float mouseX;
	private float mouseY;
	final PointPicker owner;

	RayBuilder(PointPicker owner) {
		this.owner = owner;
	}

	void setMouse(float mouseX, float mouseY) {
		this.mouseX = mouseX;
		this.mouseY = mouseY;
	}
	

	Position computeRay() {
		float near = owner.scene.camera().nearPlane();
		float fovy = owner.scene.camera().fieldOfView();
		float aspect = (float) owner.scene.camera().width() / (float) owner.scene.camera().height();

		// half height of the view frustum at the near plane
		float ry = (float) Math.tan(fovy * 0.5f * Math.PI
				/ 180.0) * near;
		
		// A mouseY of 0.5 lands on the top edge ry; x is widened by the aspect ratio, and z sits
		// on the near plane.
		float y = ry * 2.0f * mouseY;
		float x = ry * 2.0f * mouseX * aspect;
		float z = -near;
		return new Position(x, y, z);
	}
	
}
