/*
 * Empty marker interface annotated with @Marker; it declares no members.
 */
package no.torteno.promus.lsss.display.overlay;

import no.torteno.tools.annotation.Marker;

@Marker
interface Tagged {}
