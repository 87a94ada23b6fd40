/*
 * Paints three prepared paths from PointTool: other track marks in the normal colour and selected
 * marks in the selection colour with the marker stroke, then the current-time marks in highlight
 * colour and stroke, drawn last so they sit on top.
 */
package no.torteno.b.c.d.layer;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.lsss.gui.map.tool.MapLayer;
import no.torteno.profos.overlay.PingMarkerLayer;
import no.torteno.profos.gui.Style;

class PointLayer extends MapLayer {
    private final Path2D others;
    private final Path2D selected;
    private final Path2D current;
    
    PointLayer(PointTool tool, Path2D others, Path2D selected, Path2D current) {
        super(tool);
        this.others = others;
        this.selected = selected;
        this.current = current;
    }

    @Override
    protected void paint(Graphics2D graphics) {
        graphics.setStroke(PingMarkerLayer.STROKE);
        graphics.setColor(Style.NORMAL);
        graphics.draw(others);
        graphics.setColor(Style.SELECTED);
        graphics.draw(selected);

        graphics.setColor(Style.HIGHLIGHT);
        graphics.setStroke(Style.HIGHLIGHT_STROKE);
        graphics.draw(current);
    }
}
