/*
 * Empty package-private interface whose only content is the imported annotation.
 */
package no.privenix.trawl.service.loader;

import no.torteno.tools.a.a;

@a
interface LoaderMarker {
}
