package no.torteno.promus.lsss.grid;

import no.torteno.tools.annotations.Internal;

/**
 * Marker interface with no members; it only carries the Internal annotation.
 */
@Internal
interface Tagged
{
}
