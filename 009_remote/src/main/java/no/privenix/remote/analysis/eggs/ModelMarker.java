package no.privenix.remote.analysis.eggs;

/**
 * Marker interface annotated with no.torteno.tools.annotations.Internal; it has no members.
 */
@no.torteno.tools.annotations.Internal
interface ModelMarker {}
