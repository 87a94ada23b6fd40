package no.torteno.promus.beam.grid;

final class GridCell {
    /*
     * The cell value.
     */
    float value = 0f;
    /*
     * A counter used to calculate average when this is used as an aggregation function.
     */
    int count = 0;

    /**
     * Returns the cell to the empty state that addValue overwrites without aggregating.
     */
    final void reset() {
        value = 0;
        count = 0;
    }

    @Override
    public final String toString() {
        return "val = " + value + " count = " + count;
    }
}
