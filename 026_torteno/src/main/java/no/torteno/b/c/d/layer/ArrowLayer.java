/*
 * Paints one ready-built Path2D from ArrowTool as a thin stroke in the highlight colour; the path
 * is the layer's only state.
 */
package no.torteno.b.c.d.layer;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.lsss.gui.map.tool.MapLayer;
import no.torteno.profos.gui.Style;
import no.torteno.tools.ui.Drawing;

class ArrowLayer extends MapLayer {
    private final Path2D path;
    
    ArrowLayer(ArrowTool tool, Path2D path) {
        super(tool);
        this.path = path;
    }

    @Override
    public void paint(Graphics2D graphics) {
        graphics.setColor(Style.HIGHLIGHT);
        graphics.setStroke(Drawing.THIN_STROKE);
        graphics.draw(path);
    }
}
