/*
 * Declares an empty package-private interface, marked with the Keep annotation.
 */
package no.torteno.promus.lsss.pick;

import no.torteno.tools.annotations.Keep;

@Keep
interface RenderMarker {

}
