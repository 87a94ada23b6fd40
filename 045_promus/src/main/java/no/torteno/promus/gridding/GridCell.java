package no.torteno.promus.gridding;

/**
 * One aggregation slot in a SampleGrid, reset in place when the grid scrolls.
 */
class GridCell {
    /**
     * The aggregated value of the cell
     */
    float value = 0.0F;

    /**
     * A counter for how many values we have stored in this cell.
     * <p>
     * Used by aggregators like average
     */
    int count = 0;

    /**
     * Returns the cell to its empty state so the row can be reused.
     */
    public void reset() {
        value = 0.0F;
        count = 0;
    }

    @Override
    public String toString() {
        return "val = " + value + " count = " + count;
    }
}
