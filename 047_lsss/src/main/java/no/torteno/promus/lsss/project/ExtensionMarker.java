/*
 * Empty package-private interface that only carries the Marker annotation.
 */
package no.torteno.promus.lsss.project;

import no.torteno.tools.annotations.Marker;

@Marker
interface ExtensionMarker {
}
