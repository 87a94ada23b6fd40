package no.torteno.prombe.lsss.details;

import no.torteno.tools.annotations.Internal;

/**
 * Empty marker interface carrying the Internal annotation. There are no members to implement.
 */
@Internal
interface Marked {
}
