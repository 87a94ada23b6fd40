/*
 * Updates the color panel's tooltip as the mouse moves, showing the Sv value at the cursor height,
 * the alpha at that Sv, and the histogram count for it.
 */
package no.torteno.promus.lsss.view.alphafunction;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Objects;

import no.torteno.promus.lsss.engine.Engine;
import no.torteno.tools.math.MathUtils;
import no.torteno.tools.swing.TableToolTipBuilder;

class TooltipMouseListener implements MouseMotionListener
{
  final Engine overlayBase;

  final HistogramView view;

  TooltipMouseListener( HistogramView view, Engine overlayBase )
  {
    this.overlayBase = overlayBase;
    this.view = Objects.requireNonNull( view );
  }

  @Override
  public void mouseDragged( MouseEvent evt )
  {
    // Drags are handled as moves, so the tooltip keeps updating while the alpha function is
    // dragged.
    mouseMoved( evt );
  }

  @Override
  public void mouseMoved( MouseEvent evt )
  {
    // The cursor y is read through the alpha overlay's axis, and the resulting Sv feeds both the
    // count and the alpha lookup.
    float sv = view.alphaFunctionOverlay.yToValue( evt.getY() );
    int count = view.histogramOverlay.logSvToCount( sv );
    float alpha = overlayBase.getTransferFunction().getAlphaFunction().getAlpha( sv );
    String tooltip = new TableToolTipBuilder()
      .addRow( "Sv [dB]", String.valueOf( ( int ) Math.floor( sv ) ) )
      .addRow( "Alpha", String.valueOf( MathUtils.round( alpha, 1_000f ) ) )
      .addRow( "Histogram count", String.valueOf( count ) )
      .build();
    view.colorPanel.getComponent().setToolTipText( tooltip );
  }
}
