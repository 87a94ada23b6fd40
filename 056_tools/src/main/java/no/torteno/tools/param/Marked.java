/*
 * A package-private marker interface with no members, annotated as internal.
 */
package no.torteno.tools.param;

import no.torteno.tools.annotations.Internal;

@Internal
interface Marked {
}
