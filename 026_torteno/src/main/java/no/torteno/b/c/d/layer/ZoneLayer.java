/*
 * Paints ZoneTool's box paths, unselected in the normal colour and selected in the selection
 * colour, and draws the school number labels in a separate label pass.
 */
package no.torteno.b.c.d.layer;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.util.List;

import no.torteno.lsss.gui.map.tool.MapLayer;
import no.torteno.profos.gui.Style;
import no.torteno.tools.ui.Drawing;
import no.torteno.tools.ui.TextLabel;

/**
 * School bounding boxes with their numbers
 *
 */
class ZoneLayer extends MapLayer {
    private final Path2D.Float others;
    private final Path2D.Float selected;
    private final List<TextLabel> numbering;
    private final boolean dashed;
    
    final ZoneTool tool;
    
    ZoneLayer(
            ZoneTool tool, 
            Path2D.Float others, 
            Path2D.Float selected, 
            List numbering, 
            boolean dashed) {
        super(tool);
        this.tool = tool;
        this.others = others;
        this.selected = selected;
        // The list arrives raw and is stored as a List of TextLabel; ZoneTool fills it only with
        // TextLabel objects.
        this.numbering = numbering;
        this.dashed = dashed;
    }

    @Override
    public void paint(Graphics2D graphics) {
        // The flag picks between the owning tool's stroke and a thin one.
        graphics.setStroke(dashed ? tool.stroke : Drawing.THIN_STROKE);
        graphics.setColor(Style.NORMAL);
        graphics.draw(others);

        graphics.setColor(Style.SELECTED);
        graphics.draw(selected);
    }

    @Override
    public void paintLabels(Graphics2D graphics) {
        Drawing.drawLabels(graphics, numbering);
    }
}
