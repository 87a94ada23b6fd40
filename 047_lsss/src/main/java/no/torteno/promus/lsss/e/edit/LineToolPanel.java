/*
 * Panel module whose editor view is built lazily on first request. Its saved state is the alpha
 * curve of the project's render context, written to and read from XML.
 */
package no.torteno.promus.lsss.e.edit;

import no.torteno.lsss.panel.PanelModule;
import no.torteno.lsss.panel.ViewProperties;
import no.torteno.promus.lsss.PromusModule;
import no.torteno.promus.lsss.project.render.RenderContext;
import no.torteno.tools.gui.LazyValue;

import org.dom4j.Element;

/**
 * Edit alpha level with a drawing tool.
 */
public class LineToolPanel extends PanelModule {

  /**
   * Because the view is built lazily, the constructor has already set echogram by the time
   * EditorView reads it.
   */
  private final LazyValue<EditorView> views = new LazyValue<>(() -> new EditorView(this));
  final RenderContext echogram;

  public LineToolPanel(ViewProperties owner) {
    super(owner);
    // The cast assumes the module registry returns a PromusModule for its class.
    echogram = ((PromusModule) getModule(PromusModule.class)).getState().getReportWriter();
  }

  @Override
  public boolean isEditable() {
    return true;
  }

  @Override
  public Element getXml() {
    return echogram.getAlphaCurve().toXml();
  }

  @Override
  public void setXml(Element element) {
    echogram.getAlphaCurve().fromXml(element);
  }

  @Override
  public LazyValue<EditorView> getViews() {
    return views;
  }
}
