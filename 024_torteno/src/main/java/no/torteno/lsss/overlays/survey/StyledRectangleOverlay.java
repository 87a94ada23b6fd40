/*
 * Draws the bounding rectangle and number label of each data set entity that overlaps the view.
 * The two permitted subclasses differ only in the data set and stroke picked in the constructor:
 * the solid one reads the primary set and the dashed one the secondary set. Rectangles and labels
 * are split by selection. The stroke drops to GuiUtils.STROKE_1 once 1000 or more rectangles are
 * visible.
 */
package no.torteno.lsss.overlays.survey;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import no.torteno.plugin.style.OverlayColors;
import no.torteno.plugin.app.SchoolPlugin;
import no.torteno.plugin.app.services.AppServices;
import no.torteno.plugin.entities.PingEntity;
import no.torteno.plugin.entities.SurveyDataSet;
import no.torteno.plugin.entities.components.bounds.BoundsComponent;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.map.MapModule;
import no.torteno.lsss.modules.map.overlays.BaseMapOverlay;
import no.torteno.tools.geo.GeoTransform;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.swing.GuiText;
import no.torteno.tools.swing.GuiUtils;

import org.jspecify.annotations.Nullable;

public sealed abstract class StyledRectangleOverlay extends BaseMapOverlay permits SolidRectangleOverlay, DashedRectangleOverlay {

  private final SurveyDataSet layer;
  private final Stroke stroke;

  StyledRectangleOverlay(ModuleInfo<SchoolPlugin> info, MapModule mapModule) {
    super(info, mapModule);
    final AppServices services = info.plugin().services();
    // The instanceof test sees the final subclass even while the superclass constructor runs;
    // because the class is sealed, anything that is not solid is DashedRectangleOverlay.
    if (this instanceof SolidRectangleOverlay) {
      layer = services.primaryDataSet();
      stroke = GuiUtils.STROKE_2;
    } else {
      layer = services.secondaryDataSet();
      // Width 2, with 3 pixel dashes and 6 pixel gaps, starting at phase 0.
      stroke = new BasicStroke(2, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, new float[]{3, 6}, 0);
    }
  }

  @Override
  protected void onEnable(ListenerRegistry registry) {
    registry.add(createRecomputeListener(), List.of(getMapModule().getGeographicalAreaChangeManager(),
        layer.entityChanges(),
        layer.displayChanges(),
        layer.selection().changes()));
  }

  protected @Nullable OverlayDisplayData recomputeDisplayData() {

    Set<PingEntity> selected = layer.selection().selectedEntities();
    Path2D.Float inactive = new Path2D.Float();
    Path2D.Float active = new Path2D.Float();

    List<GuiText> guiTexts = new ArrayList<>();

    int count = 0;
    final GeoTransform geoTransform = getMapModule().getGeoTransform();
    final Rectangle2D geoRect = getMapModule().getGeoRect();
    for (PingEntity pingEntity : layer.entities()) {
      BoundsComponent bc = pingEntity.component(BoundsComponent.class);
      if (!bc.bounds().intersects(geoRect)) {
        continue;
      }
      final Path2D.Float path;
      final Color c;
      if (selected.contains(pingEntity)) {
        path = active;
        c = OverlayColors.SELECTED;
      } else {
        path = inactive;
        c = OverlayColors.INACTIVE;
      }
      // The entity's geographic bounds become a pixel rectangle, which is both appended to the
      // path and used to place the label.
      Rectangle2D rec = geoTransform.geoToPix(bc.bounds());
      path.append(rec, false);
      // The label sits 1 pixel inside the top right corner, right and top aligned, in the same
      // colour as its rectangle; for a rectangle spanning x 10 to 50 and y 20 to 40 it anchors at
      // (49, 21).
      guiTexts.add(new GuiText(Integer.toString(pingEntity.number()), c, (float) rec.getMaxX() - 1, (float) rec.getMinY() + 1,
          GuiText.HorizontalAlignment.RIGHT, GuiText.VerticalAlignment.TOP, null));
      count++;
    }
    if (count == 0) {
      return null;
    }
    final Stroke s;
    // Example: 999 visible rectangles keep the styled stroke, while 1000 switch to STROKE_1.
    if (count < 1000) {
      s = stroke;
    } else {
      s = GuiUtils.STROKE_1;
    }
    StyledRectangleDisplayData data = new StyledRectangleDisplayData(inactive, active, guiTexts, s);
    return transformed(data);
  }

}
