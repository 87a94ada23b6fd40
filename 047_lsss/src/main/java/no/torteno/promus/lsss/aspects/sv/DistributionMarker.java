/*
 * Empty package-private interface annotated with Marker in this package.
 */
package no.torteno.promus.lsss.aspects.sv;

import no.torteno.tools.annotations.Marker;

@Marker
interface DistributionMarker {

}
