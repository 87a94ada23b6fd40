/*
 * Empty marker interface tagged @Internal; it declares no members.
 */
package no.torteno.prombe.phantom;

import no.torteno.tools.annotations.Internal;

@Internal
interface PhantomMarker {

}
