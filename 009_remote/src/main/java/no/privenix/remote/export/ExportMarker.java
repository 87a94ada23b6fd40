package no.privenix.remote.export;

import no.torteno.tools.annotations.Internal;

/**
 * Carries the Internal annotation for this package and declares no members.
 */
@Internal
interface ExportMarker {
}
