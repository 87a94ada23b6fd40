/*
 * Scores a candidate cell by its distance from the datagram's transform, returning the distance
 * negated so that nearer cells score higher. Transforms are built by the PingPositionCalculator
 * and kept in a HashMap keyed by time slot, so each slot's transform is computed only once per
 * instance.
 */
package no.torteno.promus.lsss.grow;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import no.torteno.korona.data.element.Datagram;
import no.torteno.korona.data.element.TimeSlot;
import no.torteno.korona.data.element.multibeam.part.DatagramPart;
import no.torteno.promus.data.grid.GridSpec;
import no.torteno.promus.mapping.PingPositionCalculator;
import no.torteno.tools.math.geometry.Position;
import no.torteno.tools.math.geometry.Transform;

/**
 * Cached implementation using {@link PingPositionCalculator}, keeping one
 * transform per time slot.
 */
public class CachedGeometryScore implements ScoreFunction {
    private final Map<TimeSlot, Transform> cache = new HashMap<>();
    private final PingPositionCalculator factory;

    public CachedGeometryScore(PingPositionCalculator factory) {
        this.factory = factory;
    }

    @Override
    public float score(Datagram element, @Nullable DatagramPart part, int depthIndex, GridSpec ps) {
        Position cell;
        // With no part, the score is measured to the origin.
        if (part == null) {
            cell = Position.ZERO;
        } else {
            cell = ps.getCellPositions().positionOf(part, depthIndex);
        }
        // The first call for a slot builds and stores the transform, and later calls with the same
        // slot reuse it.
        Transform trans = cache.get(element.getTimeSlot());
        if (trans == null) {
            trans = factory.transformFor(element);
            cache.put(element.getTimeSlot(), trans);
        }
        // Negating makes the ordering "higher is better": a cell at distance 3 scores -3, which
        // beats a cell at distance 5 with -5.
        return -(float) trans.distanceTo(cell);
    }
}
