package no.torteno.tools.math.function;

import no.torteno.tools.annotations.Internal;

/**
 * Internal marker interface.
 */
@Internal
interface Tagged {
}
