/*
 * Package-private empty interface carrying the Marker annotation, with no members.
 */
package no.torteno.promus.lsss.rest;

import no.torteno.tools.annotations.Marker;

@Marker
interface ServiceMarker {
    /* Marker interface */ }
