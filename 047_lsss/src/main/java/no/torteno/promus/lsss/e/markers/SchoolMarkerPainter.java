/*
 * Draws every marker shape with a dashed stroke whose width comes from the layer's thickness
 * setting. Selected schools are drawn in red and others in their grow colour. selectAt picks the
 * smallest shape under a selection rectangle.
 */
package no.torteno.promus.lsss.e.markers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import no.torteno.lsss.panel.echogram.layer.ShapePainter;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.lsss.echogram.storage.GrowController;
import no.torteno.tools.gui.GraphicsUtil;

/**
 * Draws the school markers as shapes.
 */
class SchoolMarkerPainter extends ShapePainter {

  private final List<MarkerShape> shapes;
  final SchoolLayerView owner;

  /**
   * The list is kept as passed rather than copied.
   */
  SchoolMarkerPainter(SchoolLayerView owner, List shapes) {
    super(owner);
    this.owner = owner;
    this.shapes = shapes;
  }

  @Override
  public void paintShapes(Graphics2D graphics) {
    Set<School> selected = owner.markerSource.getSelectedSchools();
    // Dashes are 3 pixels on and 5 off, with square caps, round joins and a miter limit of 10.
    graphics.setStroke(new BasicStroke(
        owner.thicknessSetting.getValue(),
        BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND, 10f,
        new float[]{3f, 5f}, 0f));
    for (MarkerShape shape : shapes) {
      if (selected.contains(MarkerShape.getMarker(shape))) {
        graphics.setColor(Color.RED);
      } else {
        Color color = GrowController.schoolColor(MarkerShape.getMarker(shape));
        // White is drawn as black instead.
        if (color.equals(Color.WHITE)) {
          color = Color.BLACK;
        }
        graphics.setColor(color);
      }
      graphics.draw(shape.shape);
    }
  }

  @Override
  public boolean selectAt(Rectangle2D rect) {
    // Among intersecting shapes, the smallest bounding-box area wins, so a small school inside a
    // larger one stays pickable; e.g. 10x20 beats 40x40 (200 against 1600). No hit stores null.
    owner.selected = shapes.stream()
        .filter(shape -> GraphicsUtil.intersects(shape.shape, rect))
        .min(Comparator.comparingDouble(shape -> {
          Rectangle bounds = shape.shape.getBounds();
          return bounds.getWidth() * bounds.getHeight();
        }))
        .map(MarkerShape::getMarker)
        .orElse(null);
    return owner.selected != null;
  }
}
