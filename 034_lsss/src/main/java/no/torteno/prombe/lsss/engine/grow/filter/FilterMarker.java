package no.torteno.prombe.lsss.engine.grow.filter;

import no.torteno.tools.annotations.Internal;

/**
 * Has no members and carries only the Internal annotation.
 */
@Internal
interface FilterMarker {
}
