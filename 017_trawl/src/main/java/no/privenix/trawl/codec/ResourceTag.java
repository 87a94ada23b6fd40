/*
 * Declares an empty package-private interface whose types default to non-null.
 */
package no.privenix.trawl.codec;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface ResourceTag {
}
