/*
 * On each mouse move or drag over the histogram, turns the pointer's y pixel into an Sv value
 * through the panel's axis painter. It then looks up the histogram count and the transfer function
 * alpha at that value, and sets an HTML table as the tooltip of the render component. A drag is
 * handled exactly like a move.
 */
package no.torteno.prombe.lsss.histogram;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.tools.MathUtils;
import no.torteno.tools.swing.HtmlTableBuilder;

/**
 * Responds to mouse motion events over histogram area to show Sv, alpha and histogram count in tooltip.
 */
class HistogramMouseListener implements MouseMotionListener {

    final PrombeEngine engine;
    final HistogramPanel owner;

    HistogramMouseListener(final HistogramPanel panel, final PrombeEngine engine) {
        this.owner = panel;
        this.engine = engine;
    }

    @Override
    public void mouseDragged(final MouseEvent e) {
        mouseMoved(e);
    }

    @Override
    public void mouseMoved(final MouseEvent mouseEvent) {
        // The axis painter maps the pixel y to Sv in dB; the variable named depth holds that Sv
        // value, and the count and alpha are looked up with it.
        final float depth = owner.axis.valueAt(mouseEvent.getY());

        final int count = owner.histogram.countAt(depth);

        final float alpha = engine.getViewSettings().getTransferFunction().alphaAt(depth);

        final String tooltip = new HtmlTableBuilder()
            .row(
                "Sv [dB]", String.valueOf((int) Math.floor(depth))
            ).row(
                "Alpha", String.valueOf(MathUtils.round(alpha, 1000f))
            ).row(
                "Histogram count", String.valueOf(count)
            )
            .build();

        owner.panel.getComponent().setToolTipText(tooltip);
    }

}
