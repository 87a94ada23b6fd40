package no.torteno.prombe.lsss.engine;

import no.torteno.tools.annotations.Marker;

/**
 * Empty marker type. It declares no members and only carries the Marker annotation.
 */
@Marker
interface Tagged
{
}
