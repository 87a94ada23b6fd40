/*
 * Declares a package-private empty marker interface carrying the Internal annotation.
 */
package no.torteno.tools.axis;

import no.torteno.tools.annotations.Internal;

@Internal
interface AxisMarker {}
