package no.torteno.promus.lsss.school.aspects.distribution;

import no.torteno.tools.annotation.Marker;

/**
 * Marker for the distribution aspects package.
 */
@Marker
interface DistributionMarker {

}
