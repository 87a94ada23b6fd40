package no.torteno.promus.lsss.overlay;

import no.torteno.tools.annotations.Internal;

/**
 * Internal annotation type with no members. It carries no behaviour of its own.
 */
@Internal
interface MarkerTag {
}
