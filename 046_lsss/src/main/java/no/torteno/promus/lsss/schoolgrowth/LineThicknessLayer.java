/*
 * Outlines each school marker of the engine's marker model on the echogram, drawn with a line
 * thickness the user can adjust. The layer reports itself as always visible. It redraws when
 * echogram data or any marker property changes, and it rebuilds its painter when the thickness
 * parameter changes. The painter reads the thickness and the marker model back from this layer at
 * paint time.
 */
package no.torteno.promus.lsss.schoolgrowth;

import java.awt.Shape;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import no.torteno.korona.data.pings.PingRange;
import no.torteno.lsss.ui.ApplicationContext;
import no.torteno.lsss.ui.Painter;
import no.torteno.lsss.view.echogram.layer.base.AbstractLayer;
import no.torteno.promus.lsss.PromusApplication;
import no.torteno.promus.lsss.school.markers.SchoolMarkerModel;
import no.torteno.promus.lsss.view.chart.SchoolMarker;
import no.torteno.promus.lsss.view.layers.PromusLayerHost;
import no.torteno.tools.events.SubscriptionBuilder;
import no.torteno.tools.parameters.Constraints;
import no.torteno.tools.parameters.IntegerParameter;
import no.torteno.tools.parameters.Parameter;
import no.torteno.tools.parameters.ParameterGroup;
import no.torteno.tools.parameters.ParameterName;
import no.torteno.tools.ranges.Interval;
import no.privenix.lsss.api.util.observing.Observable;

public final class LineThicknessLayer extends AbstractLayer {
  
  /**
   * Package-private so MarkerListPainter can read the current value while painting. It defaults to
   * 1 and may not go below 0.
   */
  final IntegerParameter thickness = new IntegerParameter(
      new ParameterName("LineThickness", "Line thickness"),
      1, ParameterGroup.DISPLAY, Constraints.atLeast(0),
      "Thickness of PROMUS school markers");
  
  final SchoolMarkerModel markers;

  public LineThicknessLayer(ApplicationContext<PromusApplication> app, PromusLayerHost parent) {
    super(app, parent);
    
    markers = app.getApplication().getEngine().getSchoolMarkers();
    
    thickness.subscribe(ignored -> rebuildPainter());
  }

  @Override
  public List<? extends Parameter<?>> getParameters() {
    return List.of(thickness);
  }

  @Override
  public boolean isAlwaysVisible() {
    return true;
  }

  @Override
  protected void addRenderables(SubscriptionBuilder buf) {
    buf.bind(getRedrawTrigger(), List.of(getEchogram().getDataChangeEvent(),
        markers.getMarkersChanged(),
        markers.getSelectionChanged(),
        markers.getVisibilityChanged(),
        markers.getColorsChanged()));
    // Marker events of type 100 request a repaint; this listener ignores events of any other type.
    buf.subscribe((Observable) markers.getEvents(), (Consumer) wrapListener(r -> {
      if (r.getType() == 100)
        requestRepaint();
    }));
  }

  @Override
  protected Painter createPainter() {
    // While the school display is hidden nothing is drawn, even if markers exist.
    if (getViewState().getSchoolDisplay().isHidden())
      return EMPTY_PAINTER;
    
    List<SchoolMarker> shapes = markers.getSchools().stream()
        .map(school -> {
          PingRange data = school.getPingRange();
          Interval position = school.getDepthInterval();
          Shape geom = SchoolMarker.createShape(getTimeAxis(), data, getDepthAxis(), position);
          // Schools for which createShape returns null get no marker and are filtered out below.
          return geom == null ? null : new SchoolMarker(school, geom);
        })
        .filter(Objects::nonNull)
        .toList();
    if (shapes.isEmpty())
      return EMPTY_PAINTER;
    else return new MarkerListPainter(this, shapes);
  }
}
