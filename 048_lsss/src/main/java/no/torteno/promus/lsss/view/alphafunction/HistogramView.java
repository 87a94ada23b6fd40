/*
 * Builds a color panel over the transfer function's color converters with two overlays on it. One
 * is a histogram of the selected ping data, tied to ping selection changes. The other is the alpha
 * function, whose modifying flag is passed on to the ChangeModule's change tracker. A mouse-motion
 * listener on the panel keeps a tooltip updated.
 */
package no.torteno.promus.lsss.view.alphafunction;

import java.util.function.Consumer;

import javax.swing.JComponent;

import no.torteno.korona.viewer.SvColorPanel;
import no.torteno.lsss.modules.BaseViewModule.BaseView;
import no.torteno.lsss.util.overlays.AlphaFunctionOverlay;
import no.torteno.lsss.util.overlays.HistogramOverlay;
import no.torteno.promus.lsss.engine.Engine;
import no.torteno.promus.lsss.view.change.ChangeModule;

final class HistogramView extends BaseView
{
  final SvColorPanel colorPanel;

  final HistogramOverlay histogramOverlay;

  final AlphaFunctionOverlay alphaFunctionOverlay;

  HistogramView( AlphaFunctionModule module )
  {
    super( module );
    Engine engine = module.getOverlayBase();

    colorPanel = new SvColorPanel( engine.getTransferFunction().getColorConverterContainer() );
    histogramOverlay = new HistogramOverlay(
      module.getLSSS(),
      engine.getTransferFunction(),
      engine.getPingSelector().changes(),
      engine.getPingSelector()::getSelectedData );
    colorPanel.addOverlay( histogramOverlay );

    // The ChangeModule is fetched from the module manager by class and cast, so it must be
    // registered there.
    ChangeModule changeModule = ( ChangeModule ) module.getLSSS().getModuleManager().getModule( ChangeModule.class );
    alphaFunctionOverlay = new AlphaFunctionOverlay( engine.getTransferFunction() );
    // The cast gives the method reference its Consumer<Boolean> target type.
    alphaFunctionOverlay.getModifyingChangeManager()
      .addListener( ( Consumer<Boolean> ) changeModule.getChangeTracker()::setModifying );
    colorPanel.addOverlay( alphaFunctionOverlay );

    // The listener reads this view's overlay and panel fields, so it is added only after they are
    // set.
    colorPanel.getComponent().addMouseMotionListener( new TooltipMouseListener( this, engine ) );
  }

  @Override
  public JComponent getComponent()
  {
    return colorPanel.getComponent();
  }
}
