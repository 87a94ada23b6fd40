/*
 * Snapshot of the ping view: the navigation flags, the selected ping, and its definition and
 * geometry, with placeholders when no ping is loaded.
 */
package no.torteno.prombe.lsss.ping;

import no.torteno.korona.data.echo.Ping;
import no.torteno.prombe.model.transducer.PingDefinition;

import org.jetbrains.annotations.Nullable;

class PingState {

    boolean hasPrevious;
    boolean hasNext;
    @Nullable
    Ping pingData;
    PingGeometry geometry = new PingGeometry();
    PingDefinition pingDefinition = new PingDefinition();

}
