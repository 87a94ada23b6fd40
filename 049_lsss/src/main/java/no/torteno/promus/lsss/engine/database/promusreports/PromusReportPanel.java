package no.torteno.promus.lsss.engine.database.promusreports;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import no.torteno.tools.properties.BooleanValue;
import no.torteno.tools.properties.Property;
import no.torteno.tools.properties.editor.EditorFactory;
import no.torteno.tools.properties.editor.style.DefaultEditorStyle;
import no.torteno.tools.ui.Bindings;
import no.torteno.tools.ui.View;
import no.torteno.tools.ui.GridBuilder;

/**
 * Settings panel with the frequency order, the print limits and one checkbox per report number,
 * grouped by grid type.
 */
final class PromusReportPanel implements View {

    private final JPanel root = new JPanel(null);
    
    PromusReportPanel(PromusReports model) {
        // The layout is set here because BoxLayout needs a reference to the panel it lays out.
        root.setLayout(new BoxLayout(root, BoxLayout.Y_AXIS));
        
        JPanel pTop = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel pLimitHeader = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel pLimit = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel pGridRaw  = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel pGridSum  = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel pGridConv = new JPanel(new FlowLayout(FlowLayout.LEFT));
        
        // The factory gets all six limit properties. The editors it creates are placed in the grid
        // below.
        EditorFactory help = new EditorFactory(pLimit,
                new DefaultEditorStyle(), List.of(model.upperDepth, model.lowerDepth, model.innerAthwDist, model.outerAthwDist, model.thetaMin, model.thetaMax));
        
        root.add(Box.createVerticalStrut(5));

        // Checked only when the panel is built. With no data, only the red warning is shown, and
        // no limit editors or report checkboxes are created.
        if (!model.hasData()) {
            JLabel lRed = new JLabel("*** No PROMUS data in database ***", SwingConstants.LEFT);
            lRed.setForeground(Color.RED);
            pGridRaw.add(lRed);
        } else {
            JCheckBox box = new JCheckBox("Highest frequencies at top closest to surface");
            Bindings.bind(box, (BooleanValue) model.highFreqAtTop);
            pTop.add(box);

            pLimitHeader.setBorder(BorderFactory.createEmptyBorder(10, 5, 0, 5));
            pLimitHeader.add(new JLabel("PRINT LIMITATIONS (affect cartesian and 20):    "));

            GridBuilder g = new GridBuilder();
            g.getPanel().setBorder(BorderFactory.createEmptyBorder(0, 5, 10, 5));
            g.getConstraints().gridwidth = 4;
            g.add(new JLabel(""));
            g.resetConstraints();
            g.add(new JLabel("  Depth [m]  ", SwingConstants.CENTER));
            g.add(new JLabel("  Athwartship distance [m]  ", SwingConstants.CENTER));
            g.addLast(new JLabel("  Horizontal angle (theta) [deg]  ", SwingConstants.CENTER));
            g.nextRow();

            JLabel upper = new JLabel("Upper/inner/min:");
            upper.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
            g.add(upper);
            g.resetConstraints();
            g.add(help.createEditor((Property)model.upperDepth));
            g.add(help.createEditor((Property)model.innerAthwDist));
            g.addLast(help.createEditor((Property)model.thetaMin));
            g.nextRow();

            g.resetConstraints();
            // The row-label column gets no extra width, so the editor columns share any extra
            // space.
            g.getConstraints().weightx = 0;
            g.add(new JLabel("Lower/outer/max:"));
            g.getConstraints().weightx = 1;
            g.add(help.createEditor((Property)model.lowerDepth));
            g.add(help.createEditor((Property)model.outerAthwDist));
            g.addLast(help.createEditor((Property)model.thetaMax));
            g.nextRow();
            
            pLimit.add(g.getPanel());

            pGridRaw.add(new JLabel("SPHERICAL GRID (as stored):    "));

            pGridSum.add(new JLabel("SPHERICAL GRID (survey tot):   "));
            
            pGridConv.add(new JLabel("CARTESIAN GRID (converted):    "));

            // Each report number goes to the row of the grid type it produces
            model.getReportTypes().stream()
                    .flatMap(ReportBase::sections)
                    .forEach(x -> {
                        // Each checkbox starts from the section's current state, so loaded
                        // settings show. Toggling it changes the section directly, and the change
                        // is saved on the next export.
                        JCheckBox chk = new JCheckBox(Integer.toString(x.getReportNumber()), x.isEnabled());
                        chk.addActionListener((ActionEvent e) 
                                -> x.setEnabled(chk.isSelected()));

                        // Numbers 21 and 23 go to the cartesian row, and 10, 11 and 22 go to the
                        // survey-total row. Any other number, including new ones, goes to the
                        // as-stored row.
                        if (x.getReportNumber() == 21 || x.getReportNumber() == 23) {
                            pGridConv.add(chk);
                        } else if (x.getReportNumber() == 10 || x.getReportNumber() == 11 || x.getReportNumber() == 22) {
                            pGridSum.add(chk);
                        } else {
                            pGridRaw.add(chk);
                        }
                    });
        }
        
        // The rows are always added in this order, even when empty. With no data, the warning in
        // pGridRaw therefore appears below three empty rows.
        root.add(pTop);
        root.add(pLimitHeader);
        root.add(pLimit);
        root.add(pGridRaw);
        root.add(pGridSum);
        root.add(pGridConv);
    }
    
    @Override
    public JComponent getRoot() {
        return root;
    }
    
}
