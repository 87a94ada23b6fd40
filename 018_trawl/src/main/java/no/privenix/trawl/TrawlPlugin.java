/*
 * Per-project plugin that owns one TrawlDataHub and passes a TrawlPathEchogramOverlay factory to
 * registery. It hands the hub's settings to dataSources.F().a. It also declares two static
 * directory descriptors, which d() returns and which TrawlSettings uses for its directory
 * parameters.
 */
package no.privenix.trawl;

import java.util.List;

import no.torteno.lsss.a.b.a.w;
import no.torteno.lsss.a.b.b.c;
import no.torteno.lsss.c.C;
import no.torteno.lsss.c.E;
import no.torteno.lsss.c.r;
import no.torteno.lsss.plugins.a;
import no.torteno.tools.help.g;
import no.torteno.tools.m.B;
import no.privenix.trawl.data.TrawlDataHub;
import no.privenix.trawl.feature.TrawlDescriptor;
import no.privenix.trawl.overlay.echogram.TrawlPathEchogramOverlay;

/**
 * Plugin that shows the trawl path from Marport and Scanmar sensor data.
 */
public final class TrawlPlugin extends a {

  private final TrawlDataHub dataHub;

  TrawlPlugin(final TrawlFeature feature, final no.torteno.lsss.a_2 project) {
    super(feature, project);
    // The hub takes this plugin, reads its a_2 through j() and builds TrawlSettings, whose
    // directory parameters use the static descriptors declared below.
    this.dataHub = new TrawlDataHub(this);
  }

  @Override
  public g b() {
    return TrawlDescriptor.INSTANCE;
  }

  @Override
  public void a(r registery) {
    // The factory lambda gives each overlay this plugin instance, through which the overlay can
    // reach the same hub with getDataHub().
    registery.a(no.torteno.lsss.c.d.r.class)
        .a(new B("TrawlPathEchogramOverlay", "Trawl path"),
            "Displays the upper and lower trawl opening", C.a,
            (o, e) -> new TrawlPathEchogramOverlay(this, o, e),
            E.b, "PingMarkerOverlay");
  }

  @Override
  public void a(c dataSources) {
    dataSources.F().a(dataHub.getSettings());
  }

  public TrawlDataHub getDataHub() {
    return dataHub;
  }

  @Override
  public List<w> d() {
    // The same static instances are passed to the directory parameters in TrawlSettings.
    return List.of(marportDescriptor, scanmarDescriptor);
  }

  public static final w marportDescriptor = new w(
      new B("MainMarportDir"),
      new B("MarportDataDir"), "Marport");

  public static final w scanmarDescriptor = new w(
      new B("MainScanmarDir"),
      new B("ScanmarDataDir"), "Scanmar");
}
