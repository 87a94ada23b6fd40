/*
 * Holds the marker shapes computed by SchoolMarkerOverlay and draws them with EchoShape.drawAll.
 * The overlay's school model and line thickness are read at draw time, so a thickness change shows
 * on repaint without recomputing the shapes.
 */
package no.torteno.promus.lsss.echogram.overlay;

import java.awt.Graphics2D;
import java.util.List;
import java.util.Objects;

import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.promus.lsss.echogramoverlay.EchoShape;

/**
 * Information about shapes to draw in the overlay. The shapes usually mark
 * PROMUS schools.
 */
final class SchoolMarkerDisplayData implements OverlayDisplayData {
    
    /**
     * Back-reference read at each draw for the current model and thickness.
     */
    final SchoolMarkerOverlay overlay;

    private final List<EchoShape> markers;

    SchoolMarkerDisplayData(SchoolMarkerOverlay overlay,
            List<EchoShape> markers) {
        this.overlay = Objects.requireNonNull(overlay);
        this.markers = markers;
    }

    @Override
    public void draw(Graphics2D g) {
        EchoShape.drawAll(g, overlay.schoolModel,
                overlay.lineThickness.getIntValue(), markers);
    }
}
