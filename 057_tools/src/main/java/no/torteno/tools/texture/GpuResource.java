package no.torteno.tools.texture;

import no.torteno.tools.annotation.Tag;

/**
 * Marker interface with no methods; only the Tag annotation is attached.
 */
@Tag
interface GpuResource {
}
