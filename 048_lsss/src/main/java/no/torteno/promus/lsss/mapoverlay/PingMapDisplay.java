/*
 * Draws each hit's ellipses on the map and does hit testing for clicks. Hits are drawn in the
 * normal colour, except the hit chosen in the selection model and the hit last found under the
 * cursor, which are drawn last in the selected colour so they show on top. When intersects is
 * called, it records the hit it finds on the owning overlay, and PingMapOverlay.mousePressed then
 * acts on that hit.
 */
package no.torteno.promus.lsss.mapoverlay;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Objects;

import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.promus.lsss.engine.state.Hit;

import org.jspecify.annotations.Nullable;

final class PingMapDisplay implements OverlayDisplayData {

    final PingMapOverlay owner;
    private final List<HitEllipses> ellipses;

    PingMapDisplay(PingMapOverlay owner, List<HitEllipses> ellipses) {
        this.owner = Objects.requireNonNull(owner);
        this.ellipses = ellipses;
    }

    @Override
    public void draw(Graphics2D graphics) {
        AffineTransform originalTransform = graphics.getTransform();
        Hit selection = owner.selectionModel.getSelected();
        Hit selected = owner.selected;

        HitEllipses selectionHit = null, selectedHit = null;

        graphics.setColor(PingMapOverlay.normalColor);
        for (HitEllipses ellipse : ellipses) {
            // Hits are compared by reference; if one hit is both the selection and the cursor hit,
            // the first branch takes it and it is drawn once.
            if (ellipse.hit() == selection) {
                selectionHit = ellipse;
            } else if (ellipse.hit() == selected) {
                selectedHit = ellipse;
            } else {
                drawEllipses(graphics, originalTransform, ellipse);
            }
        }

        graphics.setColor(PingMapOverlay.selectedColor);
        if (selectionHit != null) {
            drawEllipses(graphics, originalTransform, selectionHit);
        }
        if (selectedHit != null) {
            drawEllipses(graphics, originalTransform, selectedHit);
        }
    }

    /**
     * Each ellipse is translated to its centre and rotated there. The original transform is then
     * restored, so the offsets do not build up across ellipses. Sizes are cut to int, so a
     * semi-axis of 3.7 gives an oval from -3 spanning 7 pixels.
     */
    private static void drawEllipses(Graphics2D graphics, AffineTransform originalTransform, HitEllipses ellipses) {
        for (PingEllipse ellipse : ellipses.ellipses()) {
            graphics.translate(ellipse.x(), ellipse.y());
            graphics.rotate(ellipse.angle());
            graphics.fillOval(-(int) ellipse.width(), -(int) ellipse.height(), (int) (2f * ellipse.width()), (int) (2f * ellipse.height()));
            graphics.setTransform(originalTransform);
        }
    }

    /**
     * Besides answering, this call updates the owner's cursor hit as a side effect, and sets it to
     * null when the click misses.
     */
    @Override
    public boolean intersects(Rectangle2D clickRect) {
        Hit selected = findHit(clickRect);
        owner.setSelected(selected);

        return selected != null;
    }

    private @Nullable Hit findHit(Rectangle2D clickRect) {
        for (HitEllipses ellipse : ellipses) {
            for (PingEllipse pingEllipse : ellipse.ellipses()) {
                // Only ellipse centres are tested against the click rectangle, and the first
                // matching hit in list order wins.
                if (clickRect.contains(pingEllipse.x(), pingEllipse.y())) {
                    return ellipse.hit();
                }
            }
        }

        return null;
    }
}
