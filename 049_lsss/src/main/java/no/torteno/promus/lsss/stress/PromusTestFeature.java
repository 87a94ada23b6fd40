/*
 * Offers StressPlugin as the "PromusTest" feature, with the default PROMUS file style, but only to
 * licences that allow both ids checked in supports.
 */
package no.torteno.promus.lsss.stress;

import no.torteno.lsss.LsssContext;
import no.torteno.lsss.plugins.FeatureService;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.promus.core.modes.PromusMode;
import no.torteno.tools.crypto.License;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.swing.files.FileType;

/**
 * Feature that provides the Promus stress test plugin.
 */
public final class PromusTestFeature extends FeatureService {

  public PromusTestFeature() {
    super(new ParameterName("PromusTest", "PROMUS test"));
  }

  @Override
  public FileType getStyle() {
    return PromusMode.DEFAULT;
  }

  @Override
  public boolean supports(License info) {
    // Applicable only when the licence allows both 10 and -999.
    return info.allowsId(10) && info.allowsId(-999);
  }

  /**
   * Each call builds a new StressPlugin bound to this feature and the given LSSS context.
   */
  @Override
  public Plugin createPlugin(LsssContext app) {
    return new StressPlugin(this, app);
  }
}
