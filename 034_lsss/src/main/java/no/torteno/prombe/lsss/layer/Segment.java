/*
 * Immutable pair of 3D points, used for sector edges in BottomBlock.
 */
package no.torteno.prombe.lsss.layer;

import no.torteno.tools.math.geometry.Vector3;

record Segment(Vector3 start, Vector3 end) {
}
