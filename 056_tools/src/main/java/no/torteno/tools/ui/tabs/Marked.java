/*
 * Package-private marker interface with no members, annotated @Internal.
 */
package no.torteno.tools.ui.tabs;

import no.torteno.tools.annotations.Internal;

@Internal
interface Marked {

}
