/*
 * Builds a Swing panel of check boxes, one per report in the catalog, where each box shows and
 * toggles that report's enabled flag. The constructor first sets every report's flag from the
 * catalog. It then puts reports 21 and 23 in a cartesian row and all others in a spherical row.
 * When the catalog has no data, it shows only a red notice. getComponent returns the same panel on
 * every call.
 */
package no.torteno.promus.lsss.database.printing;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import no.torteno.tools.swing.ComponentProvider;

class ReportSelectionPanel implements ComponentProvider {

	private final JPanel panel;

	ReportSelectionPanel(ReportCatalog reportCatalog) {
		panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel spherical = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel cartesian = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// Replaces the FlowLayout given on construction with a vertical BoxLayout, so the two rows
		// stack.
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(Box.createVerticalStrut(10));
		// Do we have valid PROMUS data?
		if (!reportCatalog.hasData()) {
			JLabel lab = new JLabel("*** No PROMUS data in database ***", SwingConstants.LEFT);
			lab.setForeground(Color.RED);
			spherical.add(lab);
		} else {
			spherical.add(new JLabel("SPHERICAL GRID (as stored):    "));
			cartesian.add(new JLabel("CARTESIAN GRID (converted):    "));
			reportCatalog.getReports().forEach(r -> {
				// The catalog looks up enabled state by the report number as text, e.g. "23".
				r.setEnabled(reportCatalog.isReportEnabled(Integer.toString(r.getReportNumber())));
				if (r.getReportNumber() == 21 || r.getReportNumber() == 23) {
					cartesian.add(createCheckBox(r));
				} else {
					spherical.add(createCheckBox(r));
				}
			});
		}
		panel.add(spherical);
		panel.add(cartesian);
	}

	private static JCheckBox createCheckBox(ReportWriter r) {
		JCheckBox box = new JCheckBox(Integer.toString(r.getReportNumber()), r.isEnabled());
		// Writes each click back to the report, so the report's flag always follows its box.
		box.addActionListener(e -> r.setEnabled(box.isSelected()));
		return box;
	}

	@Override
	public JComponent getComponent() {
		return panel;
	}

}
