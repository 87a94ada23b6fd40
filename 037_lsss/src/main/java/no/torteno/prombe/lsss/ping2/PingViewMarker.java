/*
 * Declares an empty package-private interface carrying the Internal annotation.
 */
package no.torteno.prombe.lsss.ping2;

import no.torteno.tools.annotations.Internal;

@Internal
interface PingViewMarker {}
