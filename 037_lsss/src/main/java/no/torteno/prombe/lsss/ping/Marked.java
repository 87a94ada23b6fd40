/*
 * Declares an empty package-private interface carrying the Marker annotation.
 */
package no.torteno.prombe.lsss.ping;

import no.torteno.tools.annotation.Marker;

@Marker
interface Marked {}
