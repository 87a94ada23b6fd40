/*
 * An empty interface with no members, tagged with the Internal annotation.
 */
package no.torteno.school;

import no.torteno.tools.annotations.Internal;

@Internal
interface Marked {
}
