package no.torteno.tools.ui.path;

import no.torteno.tools.annotations.Internal;

/**
 * Points and paths and stuff.
 */
@Internal
interface PathMarker {
}
