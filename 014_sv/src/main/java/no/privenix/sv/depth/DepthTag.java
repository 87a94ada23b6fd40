package no.privenix.sv.depth;

import no.torteno.tools.annotation.Tag;

@Tag
interface DepthTag {
}
