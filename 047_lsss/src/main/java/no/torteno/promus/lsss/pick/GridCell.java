/*
 * Holds one grid cell as an eight-cornered box and decides at construction whether the box reaches
 * a depth window. The constructor stores the three spans, converts every corner from spherical to
 * Cartesian through SphericalCoordinates, and hides the cell when all corner depths fall on one
 * side of the window.
 */
package no.torteno.promus.lsss.pick;

import java.util.ArrayList;
import java.util.List;

import no.torteno.tools.math.SphericalCoordinates;
import no.torteno.tools.math.geom.DepthTransform;
import no.torteno.tools.math.geom.Position;

class GridCell {

	private final float thetaMin;
	private final float thetaMax;
	private final float phiMin;
	private final float phiMax;
	private final float depthMin;
	private final float depthMax;
	private final List<Position> corners;
	/**
	 * Starts true and only buildCorners can clear it.
	 */
	private boolean visible;

	GridCell(float thetaMin, float thetaMax, float phiMin, float phiMax,
			 float depthMin, float depthMax,
			 float minDepth, float maxDepth,
			 DepthTransform depthTransform) {
		this.thetaMin = thetaMin;
		this.thetaMax = thetaMax;
		this.phiMin = phiMin;
		this.phiMax = phiMax;
		this.depthMin = depthMin;
		this.depthMax = depthMax;
		this.visible = true;
		// Must run after the spans are assigned, because buildCorners reads them to place the
		// corners.
		corners = buildCorners(minDepth, maxDepth, depthTransform);
	}

	private List<Position> buildCorners(float minDepth, float maxDepth,
										DepthTransform depthTransoform) {
		List<Position> result = new ArrayList<Position>();
		float minDist = Float.POSITIVE_INFINITY;
		float maxDist = Float.NEGATIVE_INFINITY;
		List<Position> sphericalCorners = new ArrayList<Position>();
		// The first position value is passed as the radius, and the second and third are degrees
		// converted to radians; the first four corners use the lower first bound and the last four
		// the upper.
		sphericalCorners.add(new Position(thetaMin, phiMin, depthMin));
		sphericalCorners.add(new Position(thetaMin, phiMax, depthMin));
		sphericalCorners.add(new Position(thetaMin, phiMax, depthMax));
		sphericalCorners.add(new Position(thetaMin, phiMin, depthMax));
		sphericalCorners.add(new Position(thetaMax, phiMin, depthMin));
		sphericalCorners.add(new Position(thetaMax, phiMax, depthMin));
		sphericalCorners.add(new Position(thetaMax, phiMax, depthMax));
		sphericalCorners.add(new Position(thetaMax, phiMin, depthMax));
		
		for (Position cornerSpherical : sphericalCorners) {
			Position cornerXyz = SphericalCoordinates.toCartesian(cornerSpherical.x, 
					cornerSpherical.y * Math.PI/ 180, cornerSpherical.z * Math.PI/ 180);
			float depthValue = depthTransoform.valueAt(cornerXyz);
			minDist = Math.min(minDist, depthValue);
			maxDist = Math.max(maxDist, depthValue);
			result.add(cornerXyz);
		}
		
		// The cell is hidden only when every corner lies past the window. Example: corner depths
		// of 12 to 18 against a window of 0 to 10 give minDist 12 > 10.
		if (minDist > maxDepth) {
			visible = false;
		}
		if (maxDist < minDepth) {
			visible = false;
		}
		return result;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public List<Position> getCorners() {
		return corners;
	}

}
