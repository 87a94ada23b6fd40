/*
 * Shows the engine's school growth model on the echogram, leaving drawing and event handling to
 * ModelLayer, which receives the model at construction.
 */
package no.torteno.promus.lsss.schoolgrowth;

import no.torteno.lsss.ui.ApplicationContext;
import no.torteno.lsss.view.echogram.layer.LayerHost;
import no.torteno.lsss.view.echogram.layer.base.ModelLayer;
import no.torteno.promus.lsss.PromusApplication;

public final class SchoolGrowthLayer extends ModelLayer {

  public SchoolGrowthLayer(ApplicationContext<PromusApplication> app, LayerHost parent) {
    super(app, parent, app.getApplication().getEngine().getGrowthModel());
  }
}
