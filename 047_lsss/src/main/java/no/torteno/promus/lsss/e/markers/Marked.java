/*
 * Empty exported marker interface; it declares no members.
 */
package no.torteno.promus.lsss.e.markers;

import no.torteno.tools.annotations.Exported;

@Exported
interface Marked
{
}
