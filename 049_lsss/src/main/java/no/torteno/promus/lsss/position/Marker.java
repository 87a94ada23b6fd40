package no.torteno.promus.lsss.position;

import no.torteno.tools.annotation.Tag;

/**
 * This type has no members; only the Tag annotation gives it meaning.
 */
@Tag
interface Marker {
}
