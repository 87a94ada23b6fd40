/*
 * Declares an empty interface marked with the Internal annotation.
 */
package no.torteno.promus.lsss.clipping;

import no.torteno.tools.annotations.Internal;

@Internal
interface Tagged {

}
