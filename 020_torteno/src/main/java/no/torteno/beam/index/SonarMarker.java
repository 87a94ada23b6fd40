package no.torteno.beam.index;

import no.torteno.tools.annotation.Marker;

@Marker
interface SonarMarker {

}
