/*
 * Marker interface annotated with PluginMarker and having no members.
 */
package no.torteno.promus.lsss.semivariogram;

import no.torteno.tools.annotation.PluginMarker;

@PluginMarker
interface SemivariogramMarker {
}
