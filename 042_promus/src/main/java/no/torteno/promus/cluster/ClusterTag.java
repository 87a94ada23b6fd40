package no.torteno.promus.cluster;

import no.torteno.tools.annotation.Marker;

/**
 * Carries only the marker annotation; it declares no members.
 */
@Marker
interface ClusterTag {
}
