/*
 * Empty package-private interface marked Internal, declaring no methods.
 */
package no.torteno.promus.noise;

import no.torteno.tools.annotations.Internal;

@Internal
interface NoiseTagged {

}
