/*
 * Declares an empty package-private interface marked @Internal, with no members.
 */
package no.torteno.beam.index;

import no.torteno.tools.annotations.Internal;

@Internal
interface SonarMarker {

}
