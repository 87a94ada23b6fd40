// Stand-in for the processing engine's grid model: the data a 3D grid view shows and the sample values its display passes.
package no.torteno.korona.model;

import no.torteno.tools.range.FloatInterval;

/**
 * The data of a grid view, its display and the display's value filter: the sample values (Sv, dB) shown.
 */
public class GridModel {
    private final Data data;

    public GridModel(FloatInterval range) {
        this.data = new Data(new Display(new Filter(range)));
    }

    public Data getData() {
        return data;
    }

    public record Data(Display getDisplay) {
    }

    public record Display(Filter getFilter) {
    }

    public record Filter(FloatInterval getRange) {
    }
}
