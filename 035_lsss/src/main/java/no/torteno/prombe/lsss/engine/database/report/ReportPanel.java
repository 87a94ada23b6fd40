/*
 * Builds the selection panel: one check box per report item, labelled with the item id and bound
 * to its enabled flag. When the database has no Scatter2D rows at all, a red message is shown
 * instead.
 */
package no.torteno.prombe.lsss.engine.database.report;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import no.torteno.tools.swing.ComponentProvider;

/**
 * Panel showing check boxes for selecting which reports to generate.
 */
class ReportPanel implements ComponentProvider {

    private final JPanel panel = new JPanel(null);

    ReportPanel(PrombeReports report) {

        // Single line holding a check box per report
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        JPanel panelLine = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Runs a count query while the panel is built, on the first call to the lazy value.
        if (!report.hasAnyData()) {
            JLabel message = new JLabel("*** No PROMBE data in database ***",
                                        SwingConstants.LEFT);
            message.setForeground(Color.RED);
            panelLine.add(message);
        } else {
            report.getSections().stream()
                .flatMap(ReportSection::getItems)
                .forEach(item -> {
                    // The box starts from the item's current state, which may come from saved
                    // settings.
                    JCheckBox checkBox = new JCheckBox(Integer.toString(item.getId()),
                                                       item.isEnabled());
                    checkBox.addActionListener(x -> {
                        // Changes take effect at once on the item and are written to the settings
                        // file at the next export.
                        item.setEnabled(checkBox.isSelected());
                    });
                    panelLine.add(checkBox);
                });
        }
        panel.add(panelLine);
    }

    /** Gets the panel component. */
    @Override
    public JComponent getComponent() {
        return panel;
    }
}
