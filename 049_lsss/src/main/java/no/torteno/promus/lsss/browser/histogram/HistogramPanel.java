package no.torteno.promus.lsss.browser.histogram;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.gui.ModulePanel;
import no.torteno.lsss.paint.plot.AxisPainter;
import no.torteno.lsss.paint.plot.HistogramPainter;
import no.torteno.promus.lsss.browser.clipping.ClippingView;
import no.torteno.promus.lsss.engine.PromusEngine;

/**
 * A panel containing a plot with two plot items, one for the histogram and one
 * for the value axis.
 */
final class HistogramPanel extends ModulePanel {
    final JComponent plot;

    /** The histogram plot item used in this plot. */
    final HistogramPainter histogram;

    /** The value axis plot item used in this plot. */
    final AxisPainter depthAxis;


    HistogramPanel(HistogramView lsssView) {
        super(lsssView);

        PromusEngine engine = lsssView.getSchool();

        // The plot draws the histogram, then the value axis over it, across its whole area.
        plot = new JComponent() {
            @Override
            protected void paintComponent(Graphics g) {
                histogram.paint((Graphics2D) g);
                depthAxis.paint((Graphics2D) g);
            }
        };

        // Counts the id generator's current ping, again each time the selection changes.
        histogram = new HistogramPainter(
                lsssView,
                engine.getViewSettings(),
                engine.getCursor().getSelected(),
                () -> {
                    PingIndex current = engine.getCursor().getCurrentValue();
                    return current == null ? null : engine.getDepthEngine().getCalendar().getPing(current);
                });

        ClippingView clipping = lsssView.getApplication().getViews().find(ClippingView.class);

        // Maps vertical pixels to Sv values; the tooltip depends on this mapping.
        depthAxis = new AxisPainter(engine.getViewSettings());

        // forward the axis item's state to the clipping view's control
        depthAxis.getStateChanged().addListener(clipping.getControl()::setSelected);

        // Added after histogram and depthAxis are assigned, because the listener reads both
        // fields.
        plot.addMouseMotionListener(new TooltipListener(this, engine));
    }


    @Override
    public JComponent getComponent() {
        return plot;
    }
}
