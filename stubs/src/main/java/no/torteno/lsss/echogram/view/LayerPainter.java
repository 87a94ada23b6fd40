// Stand-in for the desktop host's base painter of one layer: draws on its own copy of the view's graphics.
package no.torteno.lsss.echogram.view;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

public abstract class LayerPainter implements Painter {

    /**
     * @param layer the layer painted
     */
    protected LayerPainter(EchogramLayer layer) {
    }

    @Override
    public final void paint(Graphics2D g) {
        Graphics2D copy = (Graphics2D) g.create();
        try {
            copy.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            draw(copy);
        } finally {
            copy.dispose();
        }
    }

    protected abstract void draw(Graphics2D g);
}
