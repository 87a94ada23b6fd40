/*
 * An empty package-private interface whose only content is the Internal annotation.
 */
package no.torteno.prombe.lsss.data;

import no.torteno.tools.annotations.Internal;

@Internal
interface SourceMarker {
}
