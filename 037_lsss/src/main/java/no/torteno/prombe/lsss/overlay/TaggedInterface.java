/*
 * Declares an empty package-private interface carrying the Tagged annotation.
 */
package no.torteno.prombe.lsss.overlay;

import no.torteno.tools.annotations.Tagged;

@Tagged
interface TaggedInterface {
}
