package no.torteno.promus.lsss.position;

import no.torteno.tools.annotations.Internal;

/**
 * This type has no members; only the Internal annotation gives it meaning.
 */
@Internal
interface Marker {
}
