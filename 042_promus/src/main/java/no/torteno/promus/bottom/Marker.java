package no.torteno.promus.bottom;

import no.torteno.tools.annotations.Tag;

@Tag
interface Marker {
}
