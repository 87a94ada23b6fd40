/*
 * Empty interface carrying the Marker annotation; it declares no members.
 */
package no.torteno.promus.lsss.session;

import no.torteno.tools.annotation.Marker;

@Marker
interface SnapshotMarker {
}
