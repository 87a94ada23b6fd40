/*
 * An empty package-private interface with only the Internal annotation.
 */
package no.torteno.prombe.lsss.resources;

import no.torteno.tools.annotations.Internal;

@Internal
interface ResourceMarker {
}
