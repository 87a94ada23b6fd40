/*
 * Builds the Swing settings view for PromusReports as a vertical stack of six left-aligned rows: a
 * checkbox for highest frequencies at the top, a header, a grid of editors for the six limit
 * properties, and three rows of report checkboxes. Everything is created once in the constructor.
 * Each widget writes straight back into the PromusReports instance: the checkbox through a binding
 * to highAtTop, the editors through one shared PropertyEditor, and each report checkbox through a
 * listener that sets that report's selection. When the database holds no Scatter3D rows, only a
 * red notice appears, but all six row panels are still added.
 */
package no.torteno.promus.lsss.engine.database.promusreports;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import no.torteno.tools.gui.Bindings;
import no.torteno.tools.gui.ComponentProvider;
import no.torteno.tools.gui.GridBagBuilder;
import no.torteno.tools.properties.Property;
import no.torteno.tools.properties.ui.PropertyEditor;
import no.torteno.tools.properties.ui.style.DefaultEditorStyle;

final class PromusSettingsPanel implements ComponentProvider {

    /**
     * The null layout is replaced at once by a BoxLayout, which needs the panel itself as its
     * target.
     */
    private final JPanel panel = new JPanel(null);

    PromusSettingsPanel(final PromusReports ob) {
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        // ROW 1: HIGHEST FREQUENCIES
        JPanel jpHghFreq = new JPanel(new FlowLayout(FlowLayout.LEFT));

        // ROW 2: HEADER FOR LIMITATIONS
        JPanel jpPrintLimDep = new JPanel(new FlowLayout(FlowLayout.LEFT));

        // ROW 3: LIMITATIONS
        JPanel jpPrintLim = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // The editor is created even when there is no data, but its per-property editors are made
        // only in the branch below.
        PropertyEditor editor = new PropertyEditor(
                jpPrintLim, new DefaultEditorStyle(),
                List.of(ob.upperDepth, ob.lowerDepth, ob.innerAthwDist, ob.outerAthwDist,
                        ob.thetaMin, ob.thetaMax));

        // ROW 4: spherical grid as stored
        JPanel jpSphericalStored = new JPanel(new FlowLayout(FlowLayout.LEFT));

        // ROW 5: spherical grid for survey tot
        JPanel jpSphericalSurveyTot = new JPanel(new FlowLayout(FlowLayout.LEFT));

        // ROW 6: cartesian grid
        JPanel jpCartesian = new JPanel(new FlowLayout(FlowLayout.LEFT));

        // Add rows in correct order:
        panel.add(Box.createVerticalStrut(5));
        // The database count runs once while the panel is being built, so the choice between the
        // notice and the controls reflects the data at that moment.
        if (!ob.hasAnyData()) {
            JLabel jlNoData = new JLabel("*** No PROMUS data in database ***", JLabel.LEFT);
            jlNoData.setForeground(Color.RED);
            jpSphericalStored.add(jlNoData);
        } else {
            JCheckBox jcHghFreq = new JCheckBox("Highest frequencies at top closest to surface");
            Bindings.bind(jcHghFreq, ob.highAtTop);
            jpHghFreq.add(jcHghFreq);

            jpPrintLimDep.setBorder(BorderFactory.createEmptyBorder(10, 5, 0, 5));
            jpPrintLimDep.add(new JLabel("PRINT LIMITATIONS OF CELL-CENTRES (affect cartesian and 20):    "));

            // Table with depth, athwartship distance and horizontal angle limits
            GridBagBuilder rp = new GridBagBuilder();
            rp.getPanel().setBorder(BorderFactory.createEmptyBorder(0, 5, 10, 5));
            // ROW 1) TITLES DEPTH AND ATHW.
            rp.getConstraints().gridwidth = 4;
            rp.add(new JLabel(""));
            rp.resetConstraints();
            rp.add(new JLabel("  Depth [m]  ", JLabel.CENTER));
            rp.add(new JLabel("  Athwartship distance [m]  ", JLabel.CENTER));
            rp.addLast(new JLabel("  Horizontal angle (theta) [deg]  ", JLabel.CENTER));
            rp.nextRow();
            // ROW 2) UPPER AND INNER MIN VALUES ROW
            JLabel lbUppLimit = new JLabel("Upper/inner/min:");
            lbUppLimit.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
            rp.add(lbUppLimit);
            rp.resetConstraints();
            // The three columns are depth, athwartship distance and theta. This row holds the
            // lower bound of each, and the row below holds the matching upper bound.
            rp.add(editor.createEditor((Property) ob.upperDepth));
            rp.add(editor.createEditor((Property) ob.innerAthwDist));
            rp.addLast(editor.createEditor((Property) ob.thetaMin));
            rp.nextRow();

            // ROW 3) LOWER AND OUTER MAX VALUES ROW
            rp.resetConstraints();
            // A weight of zero keeps the label column from growing, while the editors at weight
            // 1.0 share any extra width.
            rp.getConstraints().weightx = 0.0;
            rp.add(new JLabel("Lower/outer/max:"));
            rp.getConstraints().weightx = 1.0;
            rp.add(editor.createEditor((Property) ob.lowerDepth));
            rp.add(editor.createEditor((Property) ob.outerAthwDist));
            rp.addLast(editor.createEditor((Property) ob.thetaMax));
            rp.nextRow();
            jpPrintLim.add(rp.getPanel());

            // Add labels for rows
            jpSphericalStored.add(new JLabel("SPHERICAL GRID (as stored):    "));
            jpSphericalSurveyTot.add(new JLabel("SPHERICAL GRID (survey tot):   "));
            jpCartesian.add(new JLabel("CARTESIAN GRID (converted):    "));

            // Add checkboxes
            ob.getReportGroups().stream()
                    .flatMap(ReportGroup::reports)
                    .forEach(rep -> {
                        var box = new JCheckBox(Integer.toString(rep.getNumber()), rep.isSelected());
                        // Clicking the box changes the report's selection immediately, and
                        // PromusReports saves it at the next export.
                        box.addActionListener(e -> rep.setSelected(box.isSelected()));
                        // Reports are placed by number: 21 and 23 go to the cartesian row; 10, 11
                        // and 22 go to the survey-total row; every other number, for example 20,
                        // goes to the as-stored row.
                        if (rep.getNumber() == 21 || rep.getNumber() == 23) {
                            jpCartesian.add(box);
                        } else if (rep.getNumber() == 10 || rep.getNumber() == 11 || rep.getNumber() == 22) {
                            jpSphericalSurveyTot.add(box);
                        } else {
                            jpSphericalStored.add(box);
                        }
                    });
        }

        // LAYOUT
        panel.add(jpHghFreq);
        panel.add(jpPrintLimDep);
        panel.add(jpPrintLim);
        panel.add(jpSphericalStored);
        panel.add(jpSphericalSurveyTot);
        panel.add(jpCartesian);
    }

    public JComponent getComponent() {
        return panel;
    }
}
