/*
 * Chooses which BottomPoint value, depth z or residual, the outlier search sorts and compares on.
 */
package no.torteno.promus.bottom;

enum SortKey {
    DEPTH, RESIDUAL
}
