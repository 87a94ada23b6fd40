/*
 * Declares an empty package-private interface that carries the internal annotation and has no
 * members.
 */
package no.torteno.prombe.lsss.gui.layer;

import no.torteno.tools.annotations.Internal;

@Internal
interface LayerMarker {}
