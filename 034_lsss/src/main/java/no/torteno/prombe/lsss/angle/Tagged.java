package no.torteno.prombe.lsss.angle;

import no.torteno.tools.annotations.Internal;

/**
 * Internal interface with no members.
 */
@Internal
interface Tagged {
}
