package no.torteno.tools.help;

import no.torteno.tools.annotations.Internal;

/**
 * A marker interface.
 */
@Internal
interface HelpMarker {
}
