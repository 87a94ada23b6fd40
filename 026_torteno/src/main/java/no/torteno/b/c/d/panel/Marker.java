package no.torteno.b.c.d.panel;

import no.torteno.tools.annotation.Registered;

/**
 * Empty interface that carries only the Registered annotation.
 */
@Registered
interface Marker {
}
