/*
 * Draws a marker for every school in the school store that has a region and a shape reaching the
 * visible area. buildLayer asks the store for each school's region and turns its ping range and
 * depth range into a shape with SchoolMarker.createShape. It collects the results for a
 * SchoolMarkerLayer. The layer is rebuilt on axis, school, track, depth and selection changes, and
 * on store events of type 100. The line thickness parameter triggers a redraw instead of a
 * rebuild.
 */
package no.torteno.promus.lsss.view.chart;

import java.awt.Shape;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.util.region.SchoolRegion;
import no.torteno.lsss.ui.AppContext;
import no.torteno.lsss.ui.Layer;
import no.torteno.lsss.ui.chart.ChartOptions;
import no.torteno.lsss.ui.chart.layer.LayerView;
import no.torteno.promus.lsss.PromusApplication;
import no.torteno.promus.lsss.school.model.School;
import no.torteno.promus.lsss.school.model.SchoolStore;
import no.torteno.tools.observe.DependencyRegistry;
import no.torteno.tools.param.Constraint;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.ParameterKey;
import no.torteno.tools.param.Unit;
import no.torteno.tools.range.ValueRange;

public final class SchoolMarkerView extends LayerView {
  /**
   * Default thickness 1 pixel, at least 0.
   */
  final IntParameter lineThickness = new IntParameter(new ParameterKey("LineThickness", "Line thickness"), 1, Unit.PIXELS, Constraint.atLeast(0),
      "Thickness of PROMUS school markers");

  /** Data source. */
  final SchoolStore schools;

  public SchoolMarkerView(AppContext<PromusApplication> app, ChartOptions c) {
    super(app, c);
    schools = app.getApplication().getEngine().getSchoolStore();
    // Changing the thickness only redraws; it is not one of the registered layer inputs.
    lineThickness.subscribe(t -> {
      redraw();
    });
  }

  @Override
  public List<? extends Parameter<?>> getParameters() {
    return List.of(lineThickness);
  }

  @Override
  public boolean hasParameters() {
    return true;
  }

  @Override
  protected void registerInputs(DependencyRegistry registry) {
    registry.register(getInvalidator(), List.of(getChart().getAxisChanges(), schools.getSchoolChanges(), schools.getTrackChanges(), schools.getDepthChanges(), schools.getSelectionChanges()));
    // Only events of type 100 rebuild the layer; other event types from this source are ignored
    // here.
    registry.subscribe(schools.getEvents(), wrapListener(ch -> {
      if (ch.getType() == 100) {
        invalidateLayer();
      }
    }));
  }

  @Override
  protected Layer buildLayer() {
    Collection<School> allSchools = schools.getSchools();
    List<SchoolMarker> markers = new ArrayList<>(allSchools.size());
    for (School sv : allSchools) {
      SchoolRegion result = schools.getRegion(sv);
      // Schools without a region are skipped rather than drawn.
      if (result == null) {
        continue;
      }
      PingRange schoolRange = result.getRange();
      ValueRange verticalRange = result.getDepthRange();
      Shape shape = SchoolMarker.createShape(getHorizontalAxis(), schoolRange, getVerticalAxis(), verticalRange);
      // createShape returns null for an empty depth range or a school entirely left or right of
      // the axis, so those schools get no marker.
      if (shape != null) {
        markers.add(new SchoolMarker(sv, shape));
      }
    }
    // When no school produced a shape, EMPTY is returned instead of an empty marker layer.
    if (markers.isEmpty()) {
      return EMPTY;
    }
    return new SchoolMarkerLayer(this, markers);
  }
}
