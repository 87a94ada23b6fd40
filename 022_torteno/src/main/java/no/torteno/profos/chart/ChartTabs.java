/*
 * Shows the omni and vertical profile charts as two tabs. On construction it attaches mouse
 * handlers to the omni scene and to the school editor's map, so pointer events there can reach the
 * charts.
 */
package no.torteno.profos.chart;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

import no.torteno.b.c.d.e.editor.SchoolEditor;
import no.torteno.b.c.d.e.info.OmniTool;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.gui.ModulePanel;

final class ChartTabs extends ModulePanel {

    final JTabbedPane tabs = new JTabbedPane();

    ChartTabs(ProfosChartView view) {
        super(view);
        tabs.setBackground(Color.WHITE);
        tabs.add("Omni", view.omniChart.getPanel());
        tabs.add("Vertical", view.verticalChart.getPanel());

        // Listen to mouse clicks in the omni display
        LsssContext app = view.getApplication();
        // The omni tool and the school editor are both taken from the application components and
        // used without a null check, so both must be registered before these tabs are built.
        app.getComponents().lookup(OmniTool.class)
                .getScene().getComponent().addMouseListener(
                        new OmniMouseHandler(this, view));
        // Listen to mouse clicks and motion in the vertical map
        VerticalMapMouseHandler listener = new VerticalMapMouseHandler(this,
                view);
        SchoolEditor editor = app.getComponents().lookup(SchoolEditor.class);
        editor.getMap().getComponent().addMouseListener(listener);
        editor.getMap().getComponent().addMouseMotionListener(listener);
    }

    @Override
    public JComponent getComponent() {
        return tabs;
    }

}
