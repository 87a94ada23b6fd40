/*
 * View module for the engine's transfer function: its XML save and restore goes straight to the
 * alpha function, and its view is a HistogramView made by a ViewHolder supplier.
 */
package no.torteno.promus.lsss.view.alphafunction;

import no.torteno.korona.viewer.TransferFunction;
import no.torteno.lsss.modules.BaseViewModule;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.promus.lsss.LsssPlugin;
import no.torteno.promus.lsss.engine.Engine;
import no.torteno.tools.swing.ViewHolder;

import org.dom4j.Element;

public final class AlphaFunctionModule extends BaseViewModule
{
  private final ViewHolder<HistogramView> viewHolder;

  private final Engine overlayBase;

  private final TransferFunction transferFunction;

  public AlphaFunctionModule( ModuleInfo<LsssPlugin> info )
  {
    super( info );
    // The supplier passes this module, and HistogramView's constructor calls getOverlayBase, so it
    // needs overlayBase to be set.
    viewHolder = new ViewHolder<>( () -> new HistogramView( this ) );
    overlayBase = info.plugin().getEngine();
    transferFunction = overlayBase.getTransferFunction();
  }

  @Override
  public boolean isConfigurable()
  {
    return true;
  }

  @Override
  public Element toXml()
  {
    return transferFunction.getAlphaFunction().toXml();
  }

  @Override
  public void fromXml( Element xml )
  {
    transferFunction.getAlphaFunction().fromXml( xml );
  }

  @Override
  public ViewHolder<? extends BaseView> getViewHolder()
  {
    return viewHolder;
  }

  /**
   * Package-private access to the engine for the view classes.
   */
  Engine getOverlayBase()
  {
    return overlayBase;
  }
}
