package no.torteno.promus.lsss.c.a.a.render;

import no.torteno.tools.annotations.Internal;

/**
 * Internal type with no members; it carries only the annotation.
 */
@Internal
interface RenderMarker {
}
