/*
 * Declares an empty package-private interface carrying the Marker annotation.
 */
package no.torteno.prombe.lsss.engine.grow.rule;

import no.torteno.tools.annotations.Marker;

@Marker
interface GrowLabel {}
