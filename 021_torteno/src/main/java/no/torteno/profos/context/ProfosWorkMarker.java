/*
 * Empty marker interface tagged with the @Internal annotation.
 */
package no.torteno.profos.context;

import no.torteno.tools.annotations.Internal;

@Internal
interface ProfosWorkMarker {
}
