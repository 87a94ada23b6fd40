/*
 * Declares an empty package-private interface carrying the Internal annotation.
 */
package no.torteno.b.c.d.d.school;

import no.torteno.tools.annotations.Internal;

@Internal
interface SchoolViewHost {
}
