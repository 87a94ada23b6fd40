package no.torteno.promus.lsss.pick;

/** All the axes which can be clamped in one of the grid sphere fragment shaders. */
enum ClampAxis {

	/**
	 * Each constant adds a min/max uniform pair and its discard or clamp test to the generated
	 * fragment shader.
	 */
	DEPTH,
	RANGE,
	THETA,
	PHI
}
