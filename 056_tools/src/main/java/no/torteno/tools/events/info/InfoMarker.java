/*
 * Package-private interface with no members, annotated Internal and visible only inside this
 * package.
 */
package no.torteno.tools.events.info;

import no.torteno.tools.annotations.Internal;

@Internal
interface InfoMarker {

}
