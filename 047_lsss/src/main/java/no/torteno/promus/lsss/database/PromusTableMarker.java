/*
 * Marker interface annotated with TableMarker and having no members.
 */
package no.torteno.promus.lsss.database;

import no.torteno.tools.annotation.TableMarker;

@TableMarker
interface PromusTableMarker {
}
