package no.torteno.trend;

import no.torteno.tools.annotations.Internal;

/** Marker for the trend view. */
@Internal
interface TrendMarker {}
