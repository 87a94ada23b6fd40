/*
 * Declares an empty interface carrying the Internal annotation.
 */
package no.torteno.promus.lsss.ui.summary;

@no.torteno.tools.annotations.Internal
interface ViewMarker
{
}
