package no.torteno.promus.lsss.engine.render;

import no.torteno.tools.annotation.Marker;

/**
 * Marker interface; it declares no members.
 */
@Marker
interface RenderHost {
}
