package no.torteno.profos.gui;

import no.torteno.tools.annotations.Tag;

/**
 * Marker carrying only the Tag annotation. It declares no members.
 */
@Tag
interface ProfosMarker {

}
