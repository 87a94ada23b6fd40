/*
 * Maps a three-dimensional point to one float coordinate, as each implementation defines.
 */
package no.torteno.tools.math.vector;

import no.torteno.tools.math.geometry.Vector3;

/**
 * Projects a point onto one axis, e.g. a transform giving a point's height in the outer frame.
 */
public interface Projection {

    float project(Vector3 point);
}
