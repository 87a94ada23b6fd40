/*
 * Chooses how depth bins are built: from listed pairs or a regular grid.
 */
package no.privenix.sv.depth;

enum DepthRangeType {
    MANUAL,
    REGULAR
}
