package no.torteno.promus.lsss;

import no.torteno.tools.annotations.Exported;

/**
 * An empty type. Only its Exported annotation carries meaning.
 */
@Exported
interface PromusMarker {

}
