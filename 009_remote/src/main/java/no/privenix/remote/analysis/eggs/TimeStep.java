/*
 * Pairs a time step's start instant with one LayerStatistics per depth layer, in layer order.
 */
package no.privenix.remote.analysis.eggs;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

class TimeStep {
    final Instant time;
    final List<LayerStatistics> layers = new ArrayList<>();

    TimeStep(Instant time) {
        this.time = time;
    }

}
