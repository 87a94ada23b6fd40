/*
 * Holds the two depth-limit paths built by the edit overlay and draws both with the same stroke in
 * blue. It reports an intersection with a clip rectangle when either path touches it.
 */
package no.torteno.promus.lsss.echogram.overlay;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.tools.swing.GuiUtils;

/**
 * For drawing depth limits curves for school growing.
 */
record LimitsDisplayData(Path2D.Float upper, Path2D.Float lower)
        implements OverlayDisplayData {

    @Override
    public void draw(Graphics2D g) {
        g.setStroke(GuiUtils.STROKE_1);
        g.setColor(Color.BLUE);
        
        g.draw(upper);
        g.draw(lower);
    }

    @Override
    public boolean intersects(Rectangle2D clip) {
        // Either curve touching the clip is enough, since both are drawn by the same call.
        return GuiUtils.intersects(upper, clip) ||
                GuiUtils.intersects(lower, clip);
    }
}
