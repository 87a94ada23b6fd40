package no.torteno.prombe.beams;

import no.torteno.tools.annotations.ModuleMarker;

/**
 * Carries only the ModuleMarker annotation and has no members.
 */
@ModuleMarker
interface PrombeMarker {
}
