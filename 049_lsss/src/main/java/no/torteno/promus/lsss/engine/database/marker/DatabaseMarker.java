package no.torteno.promus.lsss.engine.database.marker;

import no.torteno.tools.annotations.Internal;

/**
 * Marker for classes that either affect or reflect the current Promus database table structure.
 */
@Internal
interface DatabaseMarker {}
