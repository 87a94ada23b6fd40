package no.torteno.promus.lsss.school;

import no.torteno.tools.annotation.TypeMarker;

/**
 * Marker interface.
 */
@TypeMarker
interface SchoolConfig {
    
}
