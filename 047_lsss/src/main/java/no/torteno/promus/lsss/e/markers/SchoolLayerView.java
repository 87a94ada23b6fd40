/*
 * Echogram layer that outlines each school that has a depth range, as a closed quadrilateral
 * spanning its start and end times and its minimum and maximum depths. School additions, removals,
 * replacements, selection changes, view changes and refresh events fire the refresh listener. A
 * single school's change rebuilds the layer only at 100 percent progress. Thickness changes only
 * repaint. The shapes go to SchoolMarkerPainter, whose selectAt stores a hit in selected, and
 * clearSelection resets it.
 */
package no.torteno.promus.lsss.e.markers;

import java.awt.Cursor;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.model.TimeSlot;
import no.torteno.korona.data.util.region.Vectorial;
import no.torteno.lsss.panel.LayerPainter;
import no.torteno.lsss.panel.ViewProperties;
import no.torteno.lsss.panel.echogram.Renderer;
import no.torteno.lsss.panel.echogram.layer.EchogramLayer;
import no.torteno.promus.lsss.PromusModule;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.lsss.school.SchoolManager;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.range.FloatRange;
import no.torteno.tools.settings.ColumnGroup;
import no.torteno.tools.settings.Constraints;
import no.torteno.tools.settings.IntSetting;
import no.torteno.tools.settings.SettingKey;

import org.jetbrains.annotations.Nullable;

/**
 * Draws the promus school markers as dashed outlines over their time and
 * depth range.
 */
public class SchoolLayerView extends EchogramLayer {

  /**
   * Stroke thickness of the school markers.
   */
  public final IntSetting thicknessSetting = new IntSetting(new SettingKey("LineThickness"), 1, ColumnGroup.DISPLAY,
      "Thickness of promus school markers", Constraints.atLeast(0));

  final SchoolManager markerSource;
  /**
   * Written by SchoolMarkerPainter.selectAt and cleared by clearSelection.
   */
  @Nullable
  School selected;

  /**
   * @param settings the properties of the view
   * @param renderer the drawing logic for the view
   */
  public SchoolLayerView(ViewProperties settings, Renderer renderer) {
    super(settings, renderer);
    markerSource = ((PromusModule) getModule(PromusModule.class))
        .getState().getSchools();
    // Bound directly to a repaint rather than a rebuild, since the painter reads the thickness
    // when it draws.
    thicknessSetting.getChanged().addListener(this::repaintLayer);
  }

  @Override
  protected void registerListeners(ListenerRegistry listeners) {
    listeners.bindAll(getRefreshListener(), getView().getViewChanged(),
        markerSource.getSelectionChanged(),
        markerSource.getSchoolsReplaced(), markerSource.getSchoolsAdded(),
        markerSource.getSchoolsRemoved());
    listeners.bindEvent(markerSource.getSchoolChanged(),
        toEventHandler(event -> {
          // Intermediate progress events are skipped, so shapes are rebuilt once per completed
          // change rather than on every step.
          if (event.getProgressPercent() == 100) {
            rebuildLayer();
          }
        }));
  }

  @Override
  protected void clearSelection() {
    selected = null;
  }

  @Override
  public void setHovering(boolean hovering) {
    // The hand cursor is set only when hovering is true; false leaves the cursor as it is.
    if (hovering) {
      setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
  }

  @Override
  public boolean isSelectable() {
    return false;
  }

  @Override
  protected LayerPainter createLayer() {
    // A hidden panel returns the shared empty layer and builds no shapes.
    if (getPanel().getOptions().isHidden()) {
      return emptyLayer;
    }
    List<MarkerShape> shapes = new ArrayList<>();
    for (School school : markerSource.getSchools()) {
      Vectorial range = markerSource.getDepthRange(school);
      // Schools without a depth range are skipped and so cannot be drawn or hit.
      if (range == null) {
        continue;
      }
      TimeSlot start = range.getTimeRange().start;
      TimeSlot end = range.getTimeRange().end;
      float startX = getTimeAxis().toX(start);
      float endX = getTimeAxis().toX(end);
      FloatRange depth = range.getDepth();
      // The capacity hint of 4 matches the four corners.
      Path2D.Float shape = new Path2D.Float(Path2D.WIND_NON_ZERO, 4);
      // Depth is converted with each edge's own time slot. The left edge rises from minimum to
      // maximum depth at the start, and the right edge returns from maximum to minimum at the end.
      // closePath then joins the bottom.
      shape.moveTo(startX, getDepthAxis().toY(depth.min, start));
      shape.lineTo(startX, getDepthAxis().toY(depth.max, start));
      shape.lineTo(endX, getDepthAxis().toY(depth.max, end));
      shape.lineTo(endX, getDepthAxis().toY(depth.min, end));
      shape.closePath();
      shapes.add(new MarkerShape(school, shape));
    }
    return new SchoolMarkerPainter(this, shapes);
  }
}
