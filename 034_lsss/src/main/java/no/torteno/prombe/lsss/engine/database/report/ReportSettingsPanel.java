/*
 * Builds a Swing settings view for the provider. When the database holds any Scatter2D rows, it
 * shows one checkbox per report item of every task, labelled with the item's id and set from its
 * current selection. Otherwise it shows a red notice in place of the checkboxes.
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

import no.torteno.tools.ui.View;

final class ReportSettingsPanel implements View {

    private final JPanel root = new JPanel(null);

    ReportSettingsPanel(PrombeReportProvider report) {
        root.setLayout(new BoxLayout(root, BoxLayout.Y_AXIS));
        var pane = new JPanel(new FlowLayout(FlowLayout.LEFT));
        if (!report.hasAnyScatterData()) {
            var label = new JLabel("*** No PROMBE data in database ***", SwingConstants.LEFT);
            label.setForeground(Color.RED);
            pane.add(label);
        } else {
            report.getTasks().stream().flatMap(ReportTask::streamItems).forEach(item -> {
                var cb = new JCheckBox(Integer.toString(item.getId()), item.isSelected());
                // The choice goes straight to the item; it is written to the settings file only
                // when generate next saves settings.
                cb.addActionListener(e -> item.setSelected(cb.isSelected()));
                pane.add(cb);
            });
        }
        root.add(pane);
    }

    @Override
    public JComponent getComponent() {
        return root;
    }
}
