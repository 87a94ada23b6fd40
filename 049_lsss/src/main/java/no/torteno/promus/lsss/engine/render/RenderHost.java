package no.torteno.promus.lsss.engine.render;

import no.torteno.tools.annotations.Internal;

/**
 * Internal interface; it declares no members.
 */
@Internal
interface RenderHost {
}
