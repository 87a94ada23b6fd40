package no.privenix.remote.analysis.display;

/**
 * Marker interface annotated with no.torteno.tools.a.a; it has no members.
 */
@no.torteno.tools.a.a
interface ViewMarker {}
