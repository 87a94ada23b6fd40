/*
 * On every mouse move or drag over the chart canvas, maps the pointer's y to an Sv value. It reads
 * the histogram count and alpha for that value and sets them as the canvas tooltip.
 */
package no.torteno.promus.lsss.view.panel;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import no.torteno.promus.lsss.engine.Engine;
import no.torteno.tools.Numbers;
import no.torteno.tools.swing.TooltipBuilder;

class TooltipListener implements MouseMotionListener {
  final ChartPanel view;
  final Engine engine;

  TooltipListener(ChartPanel panel, Engine engine) {
    this.view = panel;
    this.engine = engine;
  }

  @Override
  public void mouseDragged(MouseEvent evt) {
    // Dragging shows the same tooltip as moving.
    mouseMoved(evt);
  }

  @Override
  public void mouseMoved(MouseEvent evt) {
    final float sv = view.rangeSelector.svAt(evt.getY());
    final int histCount = view.timeAxis.countAt(sv);
    final float alpha = engine.getPlotSettings().getAlphaModel().alphaFor(sv);

    // Sv is floored, so -62.4 shows as -63; alpha is rounded with factor 1000.
    String tooltip = new TooltipBuilder()
        .add("Sv [dB]", String.valueOf((int) Math.floor(sv)))
        .add("Alpha", String.valueOf(Numbers.round(alpha, 1000f)))
        .add("Histogram count", String.valueOf(histCount))
        .build();
    view.canvas.getComponent().setToolTipText(tooltip);
  }

}
