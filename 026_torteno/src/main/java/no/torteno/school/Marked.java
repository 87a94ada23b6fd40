package no.torteno.school;

import no.torteno.tools.annotations.DesignNote;

/**
 * Marker interface with no members, carrying only the design-note annotation.
 */
@DesignNote
interface Marked {
}
