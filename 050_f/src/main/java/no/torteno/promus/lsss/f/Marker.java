/*
 * Empty package-private interface marked @NullMarked, so JSpecify treats unannotated types in its
 * scope as non-null.
 */
package no.torteno.promus.lsss.f;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface Marker {
}
