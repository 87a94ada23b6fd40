/*
 * Declares an empty package-private interface annotated with Internal; it has no members.
 */
package no.torteno.prombe.lsss.engine.grow;

import no.torteno.tools.annotations.Internal;

@Internal
interface GrowMarker {}
