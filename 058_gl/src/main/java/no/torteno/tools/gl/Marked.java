package no.torteno.tools.gl;

import no.torteno.tools.annotation.Marker;

/**
 * Declares no members; only the type and its annotation carry meaning.
 */
@Marker
interface Marked {}
