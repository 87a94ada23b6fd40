package no.torteno.trend;

import no.torteno.tools.annotations.Marker;

/** Marker for the trend view. */
@Marker
interface TrendMarker {}
