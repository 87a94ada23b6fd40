/*
 * Empty package-private marker interface, annotated as internal.
 */
package no.torteno.promus.cluster;

import no.torteno.tools.annotations.Internal;

@Internal
interface ClusterTag {
}
