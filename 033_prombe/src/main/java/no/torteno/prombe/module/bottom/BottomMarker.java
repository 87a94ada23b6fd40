/*
 * Empty marker interface tagged @Internal; it declares no members.
 */
package no.torteno.prombe.module.bottom;

import no.torteno.tools.annotations.Internal;

@Internal
interface BottomMarker {

}
