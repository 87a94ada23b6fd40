/*
 * Pairs a position with one extra float. SphereGridRenderer sends that float as the fourth vertex
 * component, and its shaders read it as depth.
 */
package no.torteno.promus.lsss.pick;

import no.torteno.tools.math.linalg.Position;

class WeightedVertex {

	private final Position position;
	private final float weight;

	WeightedVertex(Position p, float weight) {
		this.position = p;
		this.weight = weight;
	}

	final float getX() {
		return position.x;
	}

	final float getY() {
		return position.y;
	}

	final float getZ() {
		return position.z;
	}

	final float getWeight() {
		return weight;
	}

}
