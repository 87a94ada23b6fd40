package no.torteno.b.c.d.d.school;

import no.torteno.tools.annotation.Marker;

/**
 * Declares no members and serves only as a type carrying the Marker annotation.
 */
@Marker
interface SchoolViewHost {
}
