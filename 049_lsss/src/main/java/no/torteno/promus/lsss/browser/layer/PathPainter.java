/*
 * Strokes one prebuilt path with the default stroke in the path line colour.
 */
package no.torteno.promus.lsss.browser.layer;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.lsss.ui.Painter;
import no.torteno.tools.ui.Colors;
import no.torteno.tools.ui.Dialogs;

final class PathPainter extends Painter {
    private final Path2D path;


    PathPainter(Path2D path) {
        this.path = path;
    }


    @Override
    public void paint(Graphics2D g) {
        g.setStroke(Dialogs.DEFAULT_STROKE);
        g.setColor(Colors.PATH_LINE);
        g.draw(path);
    }
}
