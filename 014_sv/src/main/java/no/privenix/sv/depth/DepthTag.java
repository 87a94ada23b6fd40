/*
 * Empty marker interface annotated as internal; it declares no members.
 */
package no.privenix.sv.depth;

import no.torteno.tools.annotations.Internal;

@Internal
interface DepthTag {
}
