/*
 * An empty interface carrying the Tag annotation, with no members.
 */
package no.torteno.prombe.lsss.engine.schools;

import no.torteno.tools.annotations.Tag;

@Tag
interface SchoolMarker {

}
