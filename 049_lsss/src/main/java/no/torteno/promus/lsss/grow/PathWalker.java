package no.torteno.promus.lsss.grow;

import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.ping.PingMaskSet;

/**
 * Class for "walking" in the 3d grid w.r.t. a given mask.
 */
public final class PathWalker {

    /**
     * The grid to walk in.
     */
    private final PingMaskSet grid;
    /**
     * The neighbours of the mask to walk in.
     */
    private final EchoConfiguration neighbours;

    /**
     * Creates a new path walker.
     *
     * @param grid the grid to walk in
     * @param neighbours the neighbours based on the present mask
     */
    public PathWalker(final PingMaskSet grid, final EchoConfiguration neighbours) {
        this.grid = grid;
        this.neighbours = neighbours;
    }

    /**
     * Walks in the 3d grid with respect to the detection allowed in a given
     * direction in the grid. The walks stops on the first cell that is not
     * detected with respect to the given label, or after executing the given
     * number of steps allowed. Walking outside the grid returns
     * {@link Integer#MAX_VALUE}.
     *
     * @param direction the direction to walk in
     * @param startIndex the index to start the walk from
     * @param labelIndex the label to walk with respect to
     * @param stepsAllowed the number of steps allowed
     * @return the number of steps until the walk stops
     */
    public int walk(
            final Direction direction,
            final int startIndex,
            final int labelIndex,
            final int stepsAllowed) {
        int ownIndex = startIndex;
        int steps = 0;
        // Because the test is <, at most stepsAllowed labelled cells are counted. With
        // stepsAllowed 2 and three labelled cells in a row, the result is 2. A negative
        // stepsAllowed returns 0 without moving.
        while (steps < stepsAllowed) {
            // The switch expression has no default, so each Direction constant must have a case
            // here.
            ownIndex = switch (direction) {
                case Direction.THETA_POS ->
                    neighbours.nextColumnIndex(ownIndex);
                case Direction.THETA_NEG ->
                    neighbours.previousColumnIndex(ownIndex);
                case Direction.PHI_POS ->
                    neighbours.nextRowIndex(ownIndex);
                case Direction.PHI_NEG ->
                    neighbours.previousRowIndex(ownIndex);
            };
            // A negative neighbour index marks the edge of the grid. The walk then reports
            // Integer.MAX_VALUE, which is larger than any counted result.
            if (ownIndex < 0) {
                return Integer.MAX_VALUE;
            }
            final var own = grid.findChannel(ownIndex);
            if (own.contains(labelIndex)) {
                steps++;
            } else {
                return steps;
            }
        }
        return steps;
    }
}
