/*
 * Declares an empty package-private interface whose types default to non-null.
 */
package no.privenix.trawl.lsss.path;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface PathLayerTag {
}
