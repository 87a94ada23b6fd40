package no.torteno.prombe.lsss.engine.schools;

import no.torteno.tools.annotations.Internal;

/**
 * Internal annotation only; the interface declares no members.
 */
@Internal
interface SchoolMarker {
}
