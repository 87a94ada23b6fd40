/*
 * Empty package-private interface; @NullMarked makes types in its scope non-null by default.
 */
package no.torteno.promus.lsss.mapoverlay;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface OverlayMarker
{
}
