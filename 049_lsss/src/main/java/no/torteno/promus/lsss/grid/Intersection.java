package no.torteno.promus.lsss.grid;

import no.torteno.tools.range.IntRange;

/**
 * Represents the layer range of a beam that falls inside a given grid cell.
 *
 */
public record Intersection( int column, int row, IntRange layers ) {
}
