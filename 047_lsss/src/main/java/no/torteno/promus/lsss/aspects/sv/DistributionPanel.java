/*
 * Details view that shows one Sv probability series as a line chart above the section's text pane.
 */
package no.torteno.promus.lsss.aspects.sv;

import java.awt.BorderLayout;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JPanel;

import no.torteno.promus.lsss.aspects.DetailsView;
import no.torteno.promus.lsss.aspects.Section;
import no.torteno.tools.chart.LineChart;

public class DistributionPanel extends DetailsView {
    private final no.torteno.tools.chart.DataSeries distribution;

    public DistributionPanel(Section section, no.torteno.tools.chart.DataSeries ss) {
        super(section);
        distribution = ss;
    }

    @Override
    public JComponent createScrollPane() {
        JPanel p = new JPanel(new BorderLayout());
        p.add(createTextPane(), BorderLayout.SOUTH);
        // Added without a constraint, the chart goes to BorderLayout.CENTER and fills the space
        // above the text pane.
        p.add(new LineChart("Sv-distribution", "Sv", "Probability", Collections.singletonList(distribution)).getComponent());
        return p;
    }
}
