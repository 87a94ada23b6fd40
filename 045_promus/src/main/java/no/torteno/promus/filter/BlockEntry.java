package no.torteno.promus.filter;

import no.torteno.promus.core.data.sample.PromusEntry;

/**
 * An echo sample for block extraction, together with index of where it occurs
 * in the data.
 */
record BlockEntry(PromusEntry entry, int sampleIndex) {
}
