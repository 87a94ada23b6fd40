package no.torteno.prombe.lsss.layer;

import no.torteno.tools.annotation.Tag;

/**
 * Marker interface.
 */
@Tag
interface LayerTag {
}
