package no.torteno.prombe.lsss.engine.grow;

import no.torteno.tools.annotations.Marker;

/**
 * Marker interface with no members.
 */
@Marker
interface GrowMarker {}
