/*
 * Empty package-private marker interface with the Internal annotation and no members.
 */
package no.torteno.tools.math.robust;

import no.torteno.tools.annotations.Internal;

@Internal
interface Flagged {
}
