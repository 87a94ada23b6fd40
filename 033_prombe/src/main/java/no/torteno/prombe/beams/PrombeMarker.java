/*
 * Package-private marker interface with no members, flagged as internal.
 */
package no.torteno.prombe.beams;

import no.torteno.tools.annotations.Internal;

@Internal
interface PrombeMarker {
}
