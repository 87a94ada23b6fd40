package no.torteno.promus.lsss.movement;

import no.torteno.tools.annotations.ModuleTag;

@ModuleTag
/**
 * Tag for classes, then processing aspects of gravity centre movement.
 *
 */
interface MovementMarker {
}
