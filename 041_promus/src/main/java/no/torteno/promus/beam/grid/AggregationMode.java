package no.torteno.promus.beam.grid;

/**
 * The method of updating a grid cell with a new value.
 */
enum AggregationMode {
    /**
     * The cell value becomes the running average of the values, using the count.
     */
    AVERAGE,
    /**
     * The cell value would be assigned the max of the old value and the new value. The count is
     * incremented by one as well.
     */
    MAX;
}
