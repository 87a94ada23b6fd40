package no.torteno.promus.lsss.grid;

import no.torteno.tools.range.IntRange;

/**
 * A slice represents a layer range in a school detection mask which belongs to a certain layer
 *
 */
record Slice(int index, IntRange range) {
}
