// Stand-in for the processing engine's plot of a view camera (no.torteno.korona.view.render): its map layer.
package no.torteno.korona.view.render;

import no.torteno.korona.view.map.MapLayer;

public final class Plot {

    private final MapLayer mapLayer = new MapLayer();

    public MapLayer getMapLayer() {
        return mapLayer;
    }
}
