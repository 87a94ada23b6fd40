package no.torteno.promus.lsss.grow;

import no.torteno.tools.annotations.Marker;

/**
 * Has no members; it only carries the Marker annotation.
 */
@Marker
interface SchoolMarker {}
