// Stand-in for the processing engine's layer set: the data layers open in a view, in the order they were opened.
package no.torteno.korona.data.layer;

import java.util.ArrayList;
import java.util.List;

public class LayerSet {
    private final List<Layer> layers = new ArrayList<>();

    public void add(Layer layer) {
        layers.add(layer);
    }

    public List<Layer> getLayers() {
        return layers;
    }
}
