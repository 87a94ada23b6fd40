package no.torteno.promus.lsss.clipping;

import no.torteno.tools.annotation.Marker;

/**
 * A marker interface with no members, so it declares nothing to implement.
 */
@Marker
interface Tagged {

}
