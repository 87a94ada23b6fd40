/*
 * Empty interface whose only content is JSpecify's @NullMarked annotation.
 */
package no.torteno.promus.lsss.view;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface LsssNullMarker
{
  // Empty
}
