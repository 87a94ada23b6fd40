// Stand-in for the desktop host's base painter of one layer: draws on its own copy of the view's graphics.
package no.torteno.lsss.panel;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

import no.torteno.lsss.ui.Painter;

public abstract class LayerPainter extends Painter {

    /**
     * @param layer the layer painted
     */
    protected LayerPainter(Object layer) {
    }

    @Override
    public void paint(Graphics2D g) {
        Graphics2D copy = (Graphics2D) g.create();
        try {
            copy.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            draw(copy);
        } finally {
            copy.dispose();
        }
    }

    protected void draw(Graphics2D g) {
    }

    /**
     * Draws the labels, after every layer has drawn its shapes; none by default.
     */
    public void paintLabels(Graphics2D g) {
    }
}
