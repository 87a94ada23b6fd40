/*
 * Gives an index step of +1 or -1 for moving through data file entries, and flips between the two
 * directions with opposite.
 */
package no.torteno.profos.model;

/**
 * Direction of a step through the entries of a data file set.
 */
public enum Direction
{
    FORWARD(1),
    BACKWARD(-1);

    private final int step;

    Direction(final int step)
    {
        this.step = step;
    }

    /**
     * The index change of one step: 1 forward, -1 backward.
     */
    public int step()
    {
        return step;
    }

    public Direction opposite()
    {
        return this == FORWARD ? BACKWARD : FORWARD;
    }
}
