/*
 * View panel whose ChartPanel content is created lazily on first access, using this panel's
 * engine. The only saved and restored state is the plot settings' alpha model, written to and read
 * from an XML element.
 */
package no.torteno.promus.lsss.view.panel;

import no.torteno.korona.plot.PlotSettings;
import no.torteno.lsss.ui.AppContext;
import no.torteno.lsss.ui.ViewContent;
import no.torteno.lsss.ui.ViewPanel;
import no.torteno.promus.lsss.PromusApplication;
import no.torteno.promus.lsss.engine.Engine;
import no.torteno.tools.swing.Lazy;

import org.dom4j.Element;

public final class EngineSettingsPanel extends ViewPanel {
  /**
   * The lambda passes this panel, so ChartPanel can read the engine and context once construction
   * is complete.
   */
  private final Lazy<ChartPanel> content = new Lazy<>(() -> new ChartPanel(this));
  private final Engine engine;
  private final PlotSettings settings;

  public EngineSettingsPanel(AppContext<PromusApplication> app) {
    super(app);
    this.engine = app.getApplication().getEngine();
    this.settings = engine.getPlotSettings();
  }

  @Override
  public boolean hasState() {
    return true;
  }

  @Override
  public Element saveState() {
    return settings.getAlphaModel().toElement();
  }

  @Override
  public void loadState(Element state) {
    // The whole state element goes to the alpha model, since saveState writes nothing else.
    settings.getAlphaModel().fromElement(state);
  }

  @Override
  public Lazy<? extends ViewContent> getContent() {
    return content;
  }

  Engine getEngine() {
    return engine;
  }

}
