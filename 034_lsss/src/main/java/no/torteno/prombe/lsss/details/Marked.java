package no.torteno.prombe.lsss.details;

import no.torteno.tools.annotations.Tag;

/**
 * Empty marker interface carrying the Tag annotation. There are no members to implement.
 */
@Tag
interface Marked {
}
