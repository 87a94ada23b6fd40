package no.torteno.b.c.d.layer;

import no.torteno.tools.annotation.Marker;

/**
 * Marker-annotated interface that declares no methods.
 */
@Marker
interface Tagged {
}
