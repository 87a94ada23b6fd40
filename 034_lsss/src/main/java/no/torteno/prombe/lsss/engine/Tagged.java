package no.torteno.prombe.lsss.engine;

import no.torteno.tools.annotations.Internal;

/**
 * Empty marker type. It declares no members and only carries the Internal annotation.
 */
@Internal
interface Tagged
{
}
