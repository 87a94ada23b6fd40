/*
 * Declares an empty package-private marker interface annotated as internal.
 */
package no.torteno.prombe.lsss;

import no.torteno.tools.annotations.Internal;

@Internal
interface PrombeMarker {}
