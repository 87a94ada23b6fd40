/*
 * Transform, geometry and float array; BottomBlock reads the array as per-sector depths.
 */
package no.torteno.prombe.lsss.layer;

import no.torteno.prombe.lsss.angle.PingGeometry;
import no.torteno.tools.math.geometry.Transform;

record Slice(Transform transform, PingGeometry settings, float[] values) {
}
