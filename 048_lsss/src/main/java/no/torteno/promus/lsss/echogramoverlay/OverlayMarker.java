/*
 * Declares an empty package-private interface with no members, usable only as a type tag.
 */
package no.torteno.promus.lsss.echogramoverlay;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface OverlayMarker {

}
