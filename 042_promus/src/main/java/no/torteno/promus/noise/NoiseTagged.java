package no.torteno.promus.noise;

import no.torteno.tools.annotations.Marker;

/**
 * Declares no methods, so implementing it requires nothing of a type.
 */
@Marker
interface NoiseTagged {

}
