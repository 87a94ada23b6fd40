package no.torteno.promus.lsss.browser.histogram;

import javax.swing.JComponent;

import no.torteno.korona.plot.Plot;
import no.torteno.lsss.components.histogram.HistogramItem;
import no.torteno.lsss.components.histogram.ValueAxisItem;
import no.torteno.lsss.gui.PluginPanel;
import no.torteno.promus.lsss.browser.clipping.ClippingView;
import no.torteno.promus.lsss.engine.PromusEngine;

/**
 * A panel containing a plot with two plot items, one for the histogram and one
 * for the value axis.
 */
final class HistogramPanel extends PluginPanel {
    final Plot plot;

    /** The histogram plot item used in this plot. */
    final HistogramItem histogram;

    /** The value axis plot item used in this plot. */
    final ValueAxisItem depthAxis;


    HistogramPanel(HistogramView lsssView) {
        super(lsssView);

        PromusEngine school = lsssView.getSchool();

        // The plot's axis range comes from the same task queue that feeds the histogram.
        plot = new Plot(school.getTaskQueue().getAxisRange());

        // Starts from the id generator's current selection and reports picks back through
        // selectByIndex.
        histogram = new HistogramItem(
                lsssView.getApplication(),
                school.getTaskQueue(),
                school.getIdGenerator().getCurrent(),
                school.getIdGenerator()::selectByIndex);

        plot.addItem(histogram);

        ClippingView clipping = (ClippingView) lsssView.getApplication().getViews().find(ClippingView.class);

        // Maps vertical pixels to Sv values; the tooltip depends on this mapping.
        depthAxis = new ValueAxisItem(school.getTaskQueue());

        // forward the axis item's state to the clipping view's control
        depthAxis.getStateChanged().addListener(clipping.getControl()::setSelected);

        plot.addItem(depthAxis);

        // Added after histogram and depthAxis are assigned, because the listener reads both
        // fields.
        plot.getComponent().addMouseMotionListener(new TooltipListener(this, school));
    }


    @Override
    public JComponent getComponent() {
        return plot.getComponent();
    }
}
