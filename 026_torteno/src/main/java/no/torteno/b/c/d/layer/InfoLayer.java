/*
 * Draws the data set's track as a bold highlight line and keeps the TrackPicker that produced it,
 * so InfoTool can later map a view point back to a record. The constructor wires the picker to the
 * layer's own path through a PathSink, and intersects tests the clip against that same path.
 */
package no.torteno.b.c.d.layer;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import no.torteno.korona.data.source.DataSource;
import no.torteno.lsss.gui.map.MapView;
import no.torteno.lsss.gui.map.tool.MapLayer;
import no.torteno.lsss.gui.map.tool.TrackPicker;
import no.torteno.profos.gui.Style;
import no.torteno.tools.ui.Drawing;
import no.torteno.tools.ui.path.PathSink;

/**
 * The track of the data set, whose records can be picked.
 *
 */
class InfoLayer extends MapLayer {
    final TrackPicker picker;
    
    private final Path2D path = new Path2D.Float();
    
    InfoLayer(
            InfoTool owner,
            MapView view, 
            DataSource raw) {
        super(owner);
        picker = new TrackPicker(view, raw);
        picker.addSink(new PathSink(path));
    }

    @Override
    public void paint(Graphics2D graphics) {
        graphics.setColor(Style.HIGHLIGHT);
        graphics.setStroke(Drawing.BOLD_STROKE);
        graphics.draw(path);
    }
    
    @Override
    public boolean intersects(Rectangle2D clip) {
        return Drawing.intersects(path, clip);
    }
}
