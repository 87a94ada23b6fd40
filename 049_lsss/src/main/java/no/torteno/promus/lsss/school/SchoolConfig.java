package no.torteno.promus.lsss.school;

import no.torteno.tools.annotations.Internal;

/**
 * Marker interface.
 */
@Internal
interface SchoolConfig {
    
}
