package no.privenix.trawl.lsss.path;

/**
 * Marker interface.
 */
@no.torteno.tools.a.a
interface PathMarker {
}
