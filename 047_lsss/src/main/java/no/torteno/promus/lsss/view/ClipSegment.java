/*
 * Holds a line as a start point and a direction, plus the parameter range tMin to tMax of the part
 * that is drawn as start plus t times direction.
 */
package no.torteno.promus.lsss.view;

import no.torteno.tools.math.vector.Position;
import no.torteno.tools.range.Range;

class ClipSegment {
    final Position start;
    final Position direction; 
    float tMin;
    float tMax;
    final ClipRenderer owner;

    ClipSegment(ClipRenderer owner) {
        this.owner = owner;
        // With a zero start and direction, and tMin and tMax left at 0, the segment collapses to
        // the origin.
        start = new Position(0,0,0);
        direction = new Position(0,0,0);
    }

    ClipSegment(ClipRenderer owner, Position origo, Position beam) {

        this.owner = owner;
        start = origo;
        direction = beam;
        float tx0 = Float.NEGATIVE_INFINITY;
        float tx1 = Float.POSITIVE_INFINITY;
        float ty0 = Float.NEGATIVE_INFINITY;
        float ty1 = Float.POSITIVE_INFINITY;

        // clip against x in [0, 500] and y in [-200, 200]
        if (direction.x != 0) {
            // For example, a start x of 100 and a direction x of 1 give tx0 -100 and tx1 400. A
            // zero direction component leaves that axis unbounded.
            tx0 = (0.0f - start.x)/direction.x;
            tx1 = (500.0f - start.x)/direction.x;
        }
        if (direction.y != 0) {
            ty0 = (-200.0f - start.y)/direction.y;
            ty1 = (200.0f - start.y)/direction.y;
        }
        Range range = Range.of(tx0, tx1).intersect( Range.of(ty0, ty1));
        tMin = range.min;
        tMax = range.max;
    }
}
