package no.torteno.prombe.lsss.engine.database;

import no.torteno.tools.annotations.Internal;

/**
 * Interface without members, carrying only the Internal annotation.
 */
@Internal
interface Marked
{
}
