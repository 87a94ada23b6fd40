/*
 * Package-private marker interface annotated @Internal; it declares no members.
 */
package no.torteno.prombe.lsss.engine.filter.acceptance;

import no.torteno.tools.annotations.Internal;

@Internal
interface AcceptanceMarker {
}
