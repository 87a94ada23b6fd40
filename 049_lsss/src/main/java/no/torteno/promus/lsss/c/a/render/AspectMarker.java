package no.torteno.promus.lsss.c.a.render;

import no.torteno.tools.annotations.Internal;

/**
 * Internal for the school aspects package.
 */
@Internal
interface AspectMarker {

}
