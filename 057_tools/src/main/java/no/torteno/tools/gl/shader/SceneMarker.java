package no.torteno.tools.gl.shader;

import no.torteno.tools.annotations.Tag;

/**
 * Marker interface with no members; it carries only the Tag annotation.
 */
@Tag
interface SceneMarker {
}
