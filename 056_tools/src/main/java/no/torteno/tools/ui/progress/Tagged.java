/*
 * Package-private marker interface with no members, annotated @Internal.
 */
package no.torteno.tools.ui.progress;

import no.torteno.tools.annotations.Internal;

@Internal
interface Tagged {

}
