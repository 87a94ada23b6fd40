package no.torteno.profos;

import no.torteno.tools.annotations.Internal;

/** Marker for the PROFOS stresstest. */
@Internal
interface ProfosMarker {
}
