/*
 * Empty internal marker interface for the bad-pings package, with no members.
 */
package no.torteno.promus.badpings;

import no.torteno.tools.annotations.Internal;

@Internal
interface BadPingsMarker {

}
