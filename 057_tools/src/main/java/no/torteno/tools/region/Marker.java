package no.torteno.tools.region;

import no.torteno.tools.annotation.Tag;

/**
 * Declares no members; only the annotation is attached to this type.
 */
@Tag
interface Marker {}
