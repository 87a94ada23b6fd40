/*
 * Empty package-private interface with the Internal annotation and no members.
 */
package no.torteno.tools.statusbar;

import no.torteno.tools.annotations.Internal;

@Internal
interface StatusBarMarker {
}
