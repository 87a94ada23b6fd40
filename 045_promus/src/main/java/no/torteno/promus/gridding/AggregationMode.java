/*
 * Chooses how SampleGrid merges a new value into an occupied cell: running average or maximum.
 */
package no.torteno.promus.gridding;

public enum AggregationMode {
    AVERAGE,MAX
}
