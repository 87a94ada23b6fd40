/*
 * Immutable record of a 2D position and two float depths.
 */
package no.torteno.prombe.lsss.layer;

import no.torteno.tools.math.geometry.Vector2;

record MouseHit(Vector2 position, float topDepth, float bottomDepth) {
}
