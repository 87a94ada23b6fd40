// Stand-in for the desktop host's interpretation graph: a row per entry of its model.
package no.torteno.lsss.gui.graph;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

import no.torteno.korona.attribute.Attributed;
import no.torteno.lsss.LsssContext;

public class GraphView extends JComponent {
    private static final int ROW_HEIGHT = 16;

    private final GraphModel model;

    public GraphView(LsssContext host, GraphModel model, GraphControls controls, GraphStyle style) {
        this.model = model;
    }

    public void refresh() {
        revalidate();
        repaint();
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(200, Math.max(1, model.getEntries().size()) * ROW_HEIGHT);
    }

    @Override
    protected void paintComponent(Graphics g) {
        int y = ROW_HEIGHT - 4;
        for (Attributed entry : model.getEntries()) {
            g.drawString(entry.toString(), model.getLeftMargin() + 4, y);
            y += ROW_HEIGHT;
        }
    }
}
