package no.torteno.promus.lsss.holes;

import no.torteno.tools.annotations.Registered;

/**
 * Just a marker interface.
 */
@Registered
interface HoleMarker {
}
