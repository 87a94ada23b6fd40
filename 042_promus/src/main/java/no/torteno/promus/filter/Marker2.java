/*
 * A package-private marker interface, annotated @Internal, with no members.
 */
package no.torteno.promus.filter;

import no.torteno.tools.annotations.Internal;

@Internal interface Marker2 {}
