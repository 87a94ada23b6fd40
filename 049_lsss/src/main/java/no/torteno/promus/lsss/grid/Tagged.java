package no.torteno.promus.lsss.grid;

import no.torteno.tools.annotation.Tag;

/**
 * Marker interface with no members; it only carries the Tag annotation.
 */
@Tag
interface Tagged
{
}
