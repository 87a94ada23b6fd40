package no.torteno.tools.ui.icons;

import no.torteno.tools.annotations.Internal;

/**
 * Kept icons available here.
 */
@Internal
interface IconSetMarker {
}
