package no.torteno.promus.lsss.school.aspects.distribution;

import no.torteno.tools.annotations.Internal;

/**
 * Internal for the distribution aspects package.
 */
@Internal
interface DistributionMarker {

}
