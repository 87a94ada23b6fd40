/*
 * Plugin created by PromusTestFeature that adds two stress-testing aids to LSSS: a
 * testing-category module showing FanChartView, and a toolbar toggle that sets up StressToolbar.
 * Both reach the PROMUS engine through getPromusApp, which looks up PromusPlugin in the LSSS
 * context.
 */
package no.torteno.promus.lsss.stress;

import javax.swing.JToggleButton;

import no.torteno.lsss.LsssContext;
import no.torteno.lsss.gui.ModuleCategory;
import no.torteno.lsss.gui.ModuleKind;
import no.torteno.lsss.echogram.OverlayRegistry;
import no.torteno.lsss.ui.tools.ToolbarRegistry;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.promus.lsss.PromusFeature;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.tools.param.ParameterName;

/**
 * Plugin class representing development extensions providing easy access to stress test Promus.
 */
public final class StressPlugin extends Plugin {

  StressPlugin(PromusTestFeature parent, LsssContext app) {
    super(parent, app);
  }

  @Override
  public String pluginName() {
    // Returns the display name of PromusFeature, not of the feature that created this plugin.
    return PromusFeature.featureName.getDisplayName();
  }

  public PromusPlugin getPromusApp() {
    return getLsssContext().getPlugin(PromusPlugin.class);
  }

  @Override
  public void registerOverlays(OverlayRegistry supplier) {
    supplier.forCategory(ModuleCategory.TESTING)
        .register(new ParameterName("PromusTrendModule", "PROMUS trend"),
            "Displays Sv as a function of range", ModuleKind.MODULE,
            context -> new FanChartView(this, context));
  }

  @Override public void addToggleButton() {
    getLsssContext().getComponents().lookup(ToolbarRegistry.class)
        .addComponent(() -> {
          var button = new JToggleButton("Integrate PROMUS stress");

          button.addActionListener(action -> {
            // Disabling the button on its first click means one button creates only one
            // StressToolbar, since each construction registers another set of actions.
            button.setEnabled(false);

            new StressToolbar(getPromusApp().getEngine());
          });

          return button;
        });
  }
}
