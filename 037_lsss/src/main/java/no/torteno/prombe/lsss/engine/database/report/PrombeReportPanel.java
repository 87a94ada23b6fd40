/*
 * Builds the Swing panel for the PROMBE reports; PrombeReportSource creates it through the
 * supplier it hands to LazyPanel. The constructor asks that source once whether any Scatter2D rows
 * exist and places a red notice label to match. getComponent then returns that same panel on every
 * call.
 */
package no.torteno.prombe.lsss.engine.database.report;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import no.torteno.tools.ui.PanelProvider;

class PrombeReportPanel implements PanelProvider {

    private final JPanel panel;

    PrombeReportPanel(PrombeReportSource source) {
        panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel l;
        panel.add(Box.createVerticalStrut(10));
        // hasData runs a count query once per construction. Without data the notice goes inside
        // p2; with data it goes straight into the main panel, above p2 and p3.
        if (!source.hasData()) {
            l = new JLabel("*** No PROMBE data in database ***", SwingConstants.LEFT);
            l.setForeground(Color.RED);
            p2.add(l);
        } else {
            l = new JLabel("*** Not implemented yet ***", SwingConstants.LEFT);
            l.setForeground(Color.RED);
            panel.add(l);
        }
        panel.add(p2);
        panel.add(p3);
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

}
