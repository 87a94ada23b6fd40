// Stand-in for the desktop host's panel around a category chart.
package no.torteno.lsss.ui.widgets;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

public class ChartPanel extends JPanel {
    public ChartPanel(Chart chart) {
        super(new BorderLayout());
        add(chart.getComponent());
        setPreferredSize(new Dimension(200, 100));
    }
}
