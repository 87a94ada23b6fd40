/*
 * Paints TrackTool's two arrow paths, unselected schools in the normal colour and selected ones in
 * the selection colour. The dashed flag only chooses the stroke: bold when true, thin otherwise.
 */
package no.torteno.b.c.d.layer;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.lsss.gui.map.tool.MapLayer;
import no.torteno.profos.gui.Style;
import no.torteno.tools.ui.Drawing;

class TrackLayer extends MapLayer {
    private final Path2D others;
    private final Path2D selected;
    private final boolean dashed;
    
    TrackLayer(TrackTool tool, Path2D others, Path2D selected, boolean dashed) {
        super(tool);
        this.others = others;
        this.selected = selected;
        this.dashed = dashed;
    }

    @Override
    public void paint(Graphics2D graphics) {
        graphics.setStroke(dashed ? Drawing.BOLD_STROKE : Drawing.THIN_STROKE);
        graphics.setColor(Style.NORMAL);
        graphics.draw(others);

        graphics.setColor(Style.SELECTED);
        graphics.draw(selected);
    }
}
