/*
 * Empty marker interface annotated as internal; it declares no members.
 */
package no.torteno.tools.texture;

import no.torteno.tools.annotations.Internal;

@Internal
interface GpuResource {
}
