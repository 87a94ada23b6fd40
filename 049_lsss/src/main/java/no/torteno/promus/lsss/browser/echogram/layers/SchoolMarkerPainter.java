/*
 * Hands its prebuilt markers to LineMarker.drawAll along with the layer's growth session and
 * thickness. The thickness is read at each paint, so a changed value applies to these markers
 * without rebuilding them.
 */
package no.torteno.promus.lsss.browser.echogram.layers;

import java.awt.Graphics2D;
import java.util.List;

import no.torteno.lsss.ui.Painter;
import no.torteno.promus.lsss.browser.layer.LineMarker;

final class SchoolMarkerPainter extends Painter {

    private final List<LineMarker> markers;
    final SchoolMarkerLayer layer;

    SchoolMarkerPainter(SchoolMarkerLayer layer, List markers) {
        this.layer = layer;
        this.markers = markers;
    }

    @Override
    public void paint(Graphics2D g) {
        LineMarker.drawAll(g, layer.markerSource, layer.thickness.getInt(), markers);
    }

}
