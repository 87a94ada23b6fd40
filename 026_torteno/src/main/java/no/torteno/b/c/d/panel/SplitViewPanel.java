/*
 * Acts as its own chart model and lays out a chart canvas above a chart panel in a vertical split.
 * The chart items are the selected schools of the getOmniGrow registry, on a one-cell grid with no
 * margin or offset and a scale of 1. A listener on that selection refreshes the chart on the event
 * thread, and the chart is active only while the selection is non-empty.
 */
package no.torteno.b.c.d.panel;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import no.torteno.lsss.Application;
import no.torteno.lsss.gui.chart.ChartCanvas;
import no.torteno.lsss.gui.chart.ChartColors;
import no.torteno.lsss.gui.chart.ChartController;
import no.torteno.lsss.gui.chart.ChartModel;
import no.torteno.lsss.gui.chart.ChartPanel;
import no.torteno.lsss.gui.plot.series.Atom;
import no.torteno.lsss.model.Entity;
import no.torteno.profos.feature.ProfosPlugin;
import no.torteno.school.SchoolRegistry2;
import no.torteno.tools.ui.UiListeners;

/**
 * The viewport plus chart components
 *
 */
class SplitViewPanel extends ChartModel {
    private final SchoolRegistry2 model;
    private final ChartPanel chart;
    private final ChartController controller;
    private final JSplitPane splitPane;

    SplitViewPanel(Application context) {
        chart = new ChartPanel(context, this);
        // The controller needs the chart and the canvas needs the controller, so the three are
        // built in this order.
        controller = new ChartController(context, this, chart);
        ChartCanvas viewport = new ChartCanvas(controller);

        // viewport above the chart in a vertical split
        JPanel scrollPane = new JPanel(new BorderLayout());
        scrollPane.add(new JScrollPane(viewport));
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        // In a vertical split the left component is the top and the right component is the bottom.
        splitPane.setLeftComponent(scrollPane);
        splitPane.setRightComponent(chart.getComponent());
        splitPane.setBackground(ChartColors.BACKGROUND);
        splitPane.setResizeWeight(1.0);  // let the top side grow
        
        model = ((ProfosPlugin) context.getPlugins().find(ProfosPlugin.class)).getFeatureService().getOmniGrow();
        // The cast fixes the method reference's target type as Runnable; the listener is added
        // after model is set because refresh reads it.
        model.getSelection().getChanges().addListener(UiListeners.onEdt((Runnable) this::refresh));
    }

    JComponent getComponent() {
        return splitPane;
    }

    private void refresh() {
        chart.refresh();
        chart.setActive(!model.getSelection().getSelected().isEmpty());
        controller.update();
    }

    @Override
    public Collection<? extends Entity> getItems() {
        return model.getSelection().getSelected();
    }

    @Override public int getRowCount() { return 1; }

    @Override public int getColumnCount() { return 1; }

    @Override public float getMargin(boolean horizontal) { return 0; }

    @Override public float getOffset(Atom atom,
            int index,
            boolean horizontal) { return 0; }

    @Override public float getScale() { return 1; }
}
