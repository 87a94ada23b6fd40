// Stand-in for the desktop host's interpretation graph banner: the graph in a panel of its own.
package no.torteno.lsss.gui.graph;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class GraphBanner extends JPanel {

    public GraphBanner(GraphView view) {
        super(new BorderLayout());
        add(view);
    }
}
