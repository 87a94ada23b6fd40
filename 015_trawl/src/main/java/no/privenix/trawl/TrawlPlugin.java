/*
 * Plugs trawl path display into the host application: it registers an echogram overlay built by
 * TrawlLayer, adds the trawl settings panel to the settings menu and declares the Marport and
 * Scanmar data directories. Each plugin owns one TrawlContext, created in the constructor, which
 * holds the settings and the combined data that the rest of the plugin reads through getContext.
 */
package no.privenix.trawl;

import com.google.common.collect.ImmutableList;

import java.util.Collection;

import no.torteno.lsss.LsssContext;
import no.torteno.lsss.app.core.data.DirectoryDescriptor;
import no.torteno.lsss.app.core.gui.MenuSetup;
import no.torteno.lsss.echogram.OverlayDescriptor;
import no.torteno.lsss.echogram.OverlayRegistry;
import no.torteno.lsss.echogram.Placement;
import no.torteno.lsss.echogram.view.EchogramView;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.ui.svg.SvgIcon;
import no.privenix.trawl.context.TrawlContext;
import no.privenix.trawl.lsss.layer.TrawlLayer;
import no.privenix.trawl.lsss.resources.TrawlResources;

/**
 * Plugin that shows the trawl path on echograms, read from Marport and Scanmar data files.
 */
public class TrawlPlugin extends Plugin {
  /**
   * Shared with TrawlSettings, whose Marport directory setting is built on it, and listed by
   * getDescriptors.
   */
  public static final DirectoryDescriptor marportDescriptor = new DirectoryDescriptor(
      new ParameterName("MainMarportDir"), new ParameterName("MarportDataDir"),
      "Marport");

  public static final DirectoryDescriptor scanmarDescriptor = new DirectoryDescriptor(
      new ParameterName("MainScanmarDir"), new ParameterName("ScanmarDataDir"),
      "Scanmar");

  private final TrawlContext context;

  TrawlPlugin(TrawlPluginService service, LsssContext context) {
    super(service, context);
    // While TrawlContext is being built, this.context is still null, so nothing reached from its
    // constructor may call getContext.
    this.context = new TrawlContext(this);
  }

  @Override
  public SvgIcon getIcon() {
    return TrawlResources.trawlIcon;
  }

  @Override
  public void registerOverlays(OverlayRegistry registry) {
    registry.forView(EchogramView.class)
          .register(new OverlayDescriptor(this, new ParameterName("TrawlPathEchogramOverlay", "Trawl path")),
                TrawlLayer::new, Placement.AFTER, "PingMarkerOverlay");
  }

  @Override
  public void registerMenuItems(MenuSetup menus) {
    menus.getSettingsMenu().add(context.getSettings());
  }

  public TrawlContext getContext() {
    return context;
  }

  @Override
  public Collection<DirectoryDescriptor> getDescriptors() {
    return ImmutableList.of(marportDescriptor, scanmarDescriptor);
  }
}
