/*
 * Scores a candidate cell by its negated distance to a fixed Surface, so cells nearer the surface
 * score higher. When there is no part, the score is measured to the origin.
 */
package no.torteno.promus.lsss.grow;

import org.jetbrains.annotations.Nullable;

import no.torteno.korona.data.element.Datagram;
import no.torteno.korona.data.element.multibeam.part.DatagramPart;
import no.torteno.promus.data.grid.GridSpec;
import no.torteno.tools.math.geometry.Position;
import no.torteno.tools.math.geometry.Surface;

public class DistanceScore implements ScoreFunction {
    private final Surface surface;
    public DistanceScore(Surface grid) {
        this.surface = grid;
    }

    @Override
    public float score(Datagram element, @Nullable DatagramPart part, int depthIndex, GridSpec ps) {
        Position cell;
        if (part == null) {
            cell = Position.ZERO;
        } else {
            cell = ps.getCellPositions().positionOf(part, depthIndex);
        }
        // For example, a cell 2 units from the surface scores -2.
        return -(float) surface.distanceTo(cell);
    }
}
