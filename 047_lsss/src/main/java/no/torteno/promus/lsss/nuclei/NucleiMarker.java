package no.torteno.promus.lsss.nuclei;

import no.torteno.tools.annotations.MarkerTag;

@MarkerTag
/**
 * Tagged interface for classes, then processing aspects of nuclei.
 */
interface NucleiMarker {    
}
