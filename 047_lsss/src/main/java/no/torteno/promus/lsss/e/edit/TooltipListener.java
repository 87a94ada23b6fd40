/*
 * Updates the panel tooltip on each mouse move or drag. It shows the scale value under the cursor
 * row, the histogram count at that value and the curve's alpha there. It does this through the
 * EditorView's line tool and overlay.
 */
package no.torteno.promus.lsss.e.edit;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import no.torteno.tools.Formatter;
import no.torteno.tools.gui.TooltipBuilder;

/**
 * Create tooltips in the panel.
 */
class TooltipListener implements MouseMotionListener {

  final LineToolPanel owner;
  final EditorView view;

  TooltipListener(EditorView view, LineToolPanel owner) {
    this.view = view;
    this.owner = owner;
  }

  @Override
  public void mouseDragged(MouseEvent event) {
    // Dragging uses the same path, so the tooltip follows the cursor during edits.
    mouseMoved(event);
  }

  @Override
  public void mouseMoved(MouseEvent event) {
    float value = view.tool.rowToValue(event.getY());
    int count = view.overlay.valueToIndex(value);
    float alpha = owner.echogram.getAlphaCurve().valueAt(value);
    // The value is floored to whole dB, e.g. -63.4 shows as -64, and alpha is passed through
    // Formatter.round with 1000f.
    String text = new TooltipBuilder()
        .addRow("Sv [dB]", String.valueOf((int) Math.floor(value)))
        .addRow("Alpha", String.valueOf(Formatter.round(alpha, 1000f)))
        .addRow("Histogram count", String.valueOf(count))
        .build();
    view.panel.getComponent().setToolTipText(text);
  }
}
