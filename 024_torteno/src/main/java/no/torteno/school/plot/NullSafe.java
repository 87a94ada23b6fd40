/*
 * An empty interface whose only content is the jspecify @NullMarked annotation.
 */
package no.torteno.school.plot;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface NullSafe {
}
