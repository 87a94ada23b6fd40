package no.torteno.prombe.lsss.layer;

import no.torteno.tools.annotations.Internal;

/**
 * Marker interface.
 */
@Internal
interface LayerTag {
}
