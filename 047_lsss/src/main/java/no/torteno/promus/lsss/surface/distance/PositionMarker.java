/*
 * Declares no members; it only carries the Tagged annotation.
 */
package no.torteno.promus.lsss.surface.distance;

import no.torteno.tools.annotations.Tagged;

@Tagged
interface PositionMarker {

}
