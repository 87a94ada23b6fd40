/*
 * Keeps the histogram plot's tooltip up to date as the mouse moves or drags. It maps the mouse y
 * to an Sv value through the panel's depth axis. At that value it reads the histogram count and
 * the transfer function's alpha, then formats all three as an HTML table.
 */
package no.torteno.promus.lsss.browser.histogram;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.tools.MathUtils;
import no.torteno.tools.swing.HtmlTableBuilder;

class TooltipListener implements MouseMotionListener {
    final PromusEngine engine;
    final HistogramPanel panel;


    TooltipListener(HistogramPanel panel, PromusEngine engine) {
        this.panel = panel;
        this.engine = engine;
    }


    @Override
    public void mouseDragged(MouseEvent e) {
        // Dragging updates the tooltip in the same way as a plain move.
        mouseMoved(e);
    }


    @Override
    public void mouseMoved(MouseEvent e) {
        // The Sv shown is floored, not rounded: an Sv of -62.4 is displayed as -63, since
        // Math.floor(-62.4) is -63.
        float sv = panel.depthAxis.valueAt(e.getY());

        int count = panel.histogram.countAt(sv);
        float alpha = engine.getViewSettings().getTransferFunction().alphaAt(sv);

        String text = new HtmlTableBuilder()
                .row("Sv [dB]", String.valueOf((int)Math.floor(sv)))
                .row("Alpha", String.valueOf(MathUtils.round(alpha, 1000.0F)))
                .row("Histogram count", String.valueOf(count))
                .build();

        panel.plot.setToolTipText(text);
    }
}
