/*
 * Empty package-internal marker interface flagged with the Internal annotation.
 */
package no.torteno.prombe.phantom2;

import no.torteno.tools.annotations.Internal;

@Internal
interface PhantomMarker {

}
