package no.torteno.promus.lsss.grid;

import no.torteno.korona.data.sonar.acoustic.beam.Echogram;
import no.torteno.korona.util.mask.SampleMask;
import no.torteno.tools.range.IntRange;

/**
 * Represents an echo sample for a given layer range.
 *
 */
public record Echo( IntRange layerRange, Echogram echogram, SampleMask mask, long pingNumber, float angle ) {
}
