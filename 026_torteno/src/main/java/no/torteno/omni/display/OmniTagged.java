package no.torteno.omni.display;

import no.torteno.tools.annotation.Marker;

/**
 * Marker interface with no members.
 */
@Marker
interface OmniTagged
{
}
