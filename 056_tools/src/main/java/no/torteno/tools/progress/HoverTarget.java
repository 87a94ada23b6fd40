/*
 * Callback that receives the pointer's hover point, or Optional.empty() when it leaves.
 */
package no.torteno.tools.progress;

import java.awt.Point;
import java.util.Optional;

/**
 * Something that follows the pointer: the point it hovers at, or empty when the pointer is away.
 */
public interface HoverTarget {

    void setHoverPoint(Optional<Point> point);
}
