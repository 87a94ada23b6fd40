package no.privenix.trawl.lsss.resources;

/**
 * Marker interface.
 */
@no.torteno.tools.a.a
interface ResourceMarker {
}
