package no.torteno.promus.filter;

import no.torteno.tools.annotations.Marker;

/**
 * Marker interface with no members. It carries only the Marker annotation.
 */
@Marker interface Marker2 {}
