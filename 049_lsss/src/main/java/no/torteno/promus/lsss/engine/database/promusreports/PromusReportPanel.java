/*
 * Builds the Swing form for a PromusReports model and wires each control straight to the model, so
 * there is no separate apply step. It has a checkbox for frequency ordering, a grid of six limit
 * editors, and three rows of report-number checkboxes. Each control writes back to its parameter
 * or report section as soon as it changes. When the database holds no Scatter3D rows, only a red
 * warning is shown and every other row stays empty. The sub-panels are stacked top to bottom in a
 * fixed order.
 */
package no.torteno.promus.lsss.engine.database.promusreports;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import no.torteno.tools.l.ui.editor.EditorContext;
import no.torteno.tools.l.ui.editor.EditorFactory;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.ui.GridBagHelper;
import no.torteno.tools.ui.HorizontalAlignment;
import no.torteno.tools.ui.View;

final class PromusReportPanel implements View {

    /**
     * The layout starts out null because a BoxLayout needs the container it lays out, and that
     * reference only exists once the panel is created.
     */
    private final JPanel root = new JPanel(null);
    
    PromusReportPanel(PromusReports model) {
        root.setLayout(new BoxLayout(root, BoxLayout.Y_AXIS));
        
        JPanel pTop = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel pLimitHeader = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel pLimit = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel pGridRaw  = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel pGridSum  = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel pGridConv = new JPanel(new FlowLayout(FlowLayout.LEFT));
        
        // The same list of all six limit parameters is passed to every editor the factory creates,
        // alongside the parameter being edited.
        List<Parameter<?>> limits = List.of(model.upperDepth, model.lowerDepth, model.innerAthwDist, model.outerAthwDist, model.thetaMin, model.thetaMax);
        EditorFactory factory = new EditorFactory();
        // One style object is shared by every editor; its alignment function returns RIGHT
        // whatever parameter it is given.
        EditorContext style = new EditorContext(6, true, p -> HorizontalAlignment.RIGHT);
        Function<Parameter<?>, JComponent> help = p -> factory.create(p, style, limits).getComponent();
        
        root.add(Box.createVerticalStrut(5));

        // The check counts rows across the whole Scatter3D table, not just one survey, and it runs
        // once in the constructor, so data added later does not change an already built panel.
        if (!model.hasData()) {
            JLabel warning = new JLabel("*** No PROMUS data in database ***", SwingConstants.LEFT);
            warning.setForeground(Color.RED);
            pGridRaw.add(warning);
        } else {
            JCheckBox box = new JCheckBox("Highest frequencies at top closest to surface");
            // The checkbox starts from the model's current flag, and its listener keeps the two in
            // step from then on.
            box.setSelected(model.highFreqAtTop.isTrue());
            box.addActionListener(e -> model.highFreqAtTop.setFlag(box.isSelected()));
            pTop.add(box);

            pLimitHeader.setBorder(BorderFactory.createEmptyBorder(10, 5, 0, 5));
            pLimitHeader.add(new JLabel("PRINT LIMITATIONS (affect cartesian and 20):    "));

            GridBagHelper g = new GridBagHelper();
            g.getPanel().setBorder(BorderFactory.createEmptyBorder(0, 5, 10, 5));
            // In the header row a blank cell comes before the three centred column headings, and
            // addLast is used for the last cell of every row.
            g.getConstraints().gridwidth = 4;
            g.add(new JLabel(""));
            g.getConstraints().gridwidth = 1;
            g.add(new JLabel("  Depth [m]  ", SwingConstants.CENTER));
            g.add(new JLabel("  Athwartship distance [m]  ", SwingConstants.CENTER));
            g.addLast(new JLabel("  Horizontal angle (theta) [deg]  ", SwingConstants.CENTER));

            JLabel upper = new JLabel("Upper/inner/min:");
            upper.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
            g.add(upper);
            g.getConstraints().gridwidth = 1;
            // Editors are added in column order (depth, athwartship, theta), so the upper, inner
            // and min values line up under their headings.
            g.add(help.apply(model.upperDepth));
            g.add(help.apply(model.innerAthwDist));
            g.addLast(help.apply(model.thetaMin));

            g.getConstraints().gridwidth = 1;
            // The row label gets no horizontal weight and the editors after it get weight 1, so
            // extra width goes to the editor columns.
            g.getConstraints().weightx = 0;
            g.add(new JLabel("Lower/outer/max:"));
            g.getConstraints().weightx = 1;
            g.add(help.apply(model.lowerDepth));
            g.add(help.apply(model.outerAthwDist));
            g.addLast(help.apply(model.thetaMax));
            
            pLimit.add(g.getPanel());

            pGridRaw.add(new JLabel("SPHERICAL GRID (as stored):    "));

            pGridSum.add(new JLabel("SPHERICAL GRID (survey tot):   "));
            
            pGridConv.add(new JLabel("CARTESIAN GRID (converted):    "));

            // Each report number goes to the row of the grid type it produces
            model.getReportTypes().stream()
                    .flatMap(ReportBase::sections)
                    .forEach(section -> {
                        // Each checkbox is labelled with its section's report number and starts
                        // from the section's enabled state. Toggling it changes the section at
                        // once, and PromusReports later saves that state as part of the settings.
                        JCheckBox checkBox = new JCheckBox(Integer.toString(section.getReportNumber()), section.isEnabled());
                        checkBox.addActionListener((ActionEvent e) 
                                -> section.setEnabled(checkBox.isSelected()));

                        // For example, sections 21 and 23 go to the cartesian row, 10, 11 and 22
                        // to the survey-total row, and any other number, such as 20, to the
                        // as-stored row.
                        if (section.getReportNumber() == 21 || section.getReportNumber() == 23) {
                            pGridConv.add(checkBox);
                        } else if (section.getReportNumber() == 10 || section.getReportNumber() == 11 || section.getReportNumber() == 22) {
                            pGridSum.add(checkBox);
                        } else {
                            pGridRaw.add(checkBox);
                        }
                    });
        }
        
        // All six panels are added in the same order even when they are empty, so with no data the
        // warning shows in the fourth slot.
        root.add(pTop);
        root.add(pLimitHeader);
        root.add(pLimit);
        root.add(pGridRaw);
        root.add(pGridSum);
        root.add(pGridConv);
    }
    
    @Override
    public JComponent getComponent() {
        return root;
    }
    
}
