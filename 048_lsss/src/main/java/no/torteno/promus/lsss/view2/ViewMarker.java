/*
 * Empty package-private interface; @NullMarked makes types in its scope non-null by default.
 */
package no.torteno.promus.lsss.view2;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface ViewMarker
{
}
