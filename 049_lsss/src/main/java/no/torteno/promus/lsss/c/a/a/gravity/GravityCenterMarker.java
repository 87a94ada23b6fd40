package no.torteno.promus.lsss.c.a.a.gravity;

import no.torteno.tools.annotation.Marker;

/**
 * Marker type with no members; it carries only the annotation.
 */
@Marker
interface GravityCenterMarker {
}
