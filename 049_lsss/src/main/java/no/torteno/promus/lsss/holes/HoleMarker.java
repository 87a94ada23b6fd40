package no.torteno.promus.lsss.holes;

import no.torteno.tools.annotations.Internal;

/**
 * Annotated marker interface of the holes package.
 */
@Internal
interface HoleMarker {
}
