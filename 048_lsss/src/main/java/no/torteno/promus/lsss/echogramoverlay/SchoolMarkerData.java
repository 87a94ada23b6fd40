/*
 * Draws the school shapes computed by SchoolMarkerOverlay. It reads the line thickness when
 * drawing rather than when built, so a thickness change shows on the next repaint without
 * recomputing the shapes.
 */
package no.torteno.promus.lsss.echogramoverlay;

import java.awt.Graphics2D;
import java.util.List;
import java.util.Objects;

import no.torteno.lsss.modules.OverlayDisplayData;

final class SchoolMarkerData implements OverlayDisplayData {

    final SchoolMarkerOverlay owner;
    private final List<EchoShape> shapes;

    SchoolMarkerData(SchoolMarkerOverlay owner, List<EchoShape> shapes) {
        this.owner = Objects.requireNonNull(owner);
        this.shapes = shapes;
    }

    @Override
    public void draw(Graphics2D graphics) {
        int thickness = owner.lineThickness.getIntValue();

        EchoShape.drawAll(graphics, owner.schoolModel, thickness, shapes);
    }
}
