/*
 * Empty interface whose only role is to carry the Marker annotation.
 */
package no.torteno.prombe.lsss.engine.database;

import no.torteno.tools.annotations.Marker;

@Marker
interface ProcessingMarker {
    
}
