/*
 * How a cell merges values: running mean by count, or largest value.
 */
package no.torteno.promus.depthrange;

public enum  GriddingType {

    AVERAGE, MAX;

}
