/*
 * Declares an empty package-private marker interface tagged as internal.
 */
package no.torteno.tools.region;

import no.torteno.tools.annotations.Internal;

@Internal
interface Marker {}
