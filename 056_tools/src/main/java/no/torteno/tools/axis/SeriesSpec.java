/*
 * Describes one chart series: its name, points, colour, stroke, marker and a supplier of
 * renderers, set through chainable setters. ChartBuilder reads a spec to make one SeriesDataset
 * and one renderer per series. Points are collected with addPoint and breakLine, and can then be
 * sorted or smoothed.
 */
package no.torteno.tools.axis;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import no.torteno.tools.ui.Dialogs;

import org.jetbrains.annotations.Nullable;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;

public class SeriesSpec {
  /**
   * A supplier rather than a shared renderer, so each chart gets a fresh renderer whose series
   * paint and stroke can be set without touching other charts.
   */
  private static final Supplier<XYItemRenderer> DEFAULT_RENDERER = () -> new StandardXYItemRenderer(StandardXYItemRenderer.LINES, ChartUtil.defaultTooltip());

  private final String name;
  private List<SeriesPoint> points;
  private @Nullable Color color;
  private Supplier<XYItemRenderer> rendererSupplier = DEFAULT_RENDERER;
  private BasicStroke stroke = Dialogs.DEFAULT_STROKE;
  private @Nullable AxisScalePair marker;

  public SeriesSpec() {
    this("", 0);
  }

  public SeriesSpec(String name) {
    this(name, 0);
  }

  public SeriesSpec(String name, int capacity) {
    this.name = name;
    this.points = new ArrayList<>(capacity);
  }

  public String getName() {
    return name;
  }

  public @Nullable Color getColor() {
    return color;
  }

  public SeriesSpec withColor(Color color) {
    this.color = color;
    return this;
  }

  public Supplier<XYItemRenderer> getRendererSupplier() {
    return rendererSupplier;
  }

  public SeriesSpec withRenderer(Supplier<XYItemRenderer> rendererSupplier) {
    this.rendererSupplier = rendererSupplier;
    return this;
  }

  public Stroke getStroke() {
    return stroke;
  }

  public SeriesSpec dashed() {
    // Keeps the width, caps, join and phase and adds a dash of 5 units on and 5 off.
    // withStrokeWidth keeps the dash and dashed keeps the width, so the two calls combine in
    // either order.
    stroke = new BasicStroke(stroke.getLineWidth(), stroke.getEndCap(), stroke.getLineJoin(),
            stroke.getMiterLimit(), new float[] {5, 5}, stroke.getDashPhase());
    return this;
  }

  public SeriesSpec withStrokeWidth(float width) {
    stroke = new BasicStroke(width, stroke.getEndCap(), stroke.getLineJoin(),
            stroke.getMiterLimit(), stroke.getDashArray(), stroke.getDashPhase());
    return this;
  }

  public @Nullable AxisScalePair getMarker() {
    return marker;
  }

  public SeriesSpec withMarker(@Nullable AxisScalePair marker) {
    this.marker = marker;
    return this;
  }

  public List<SeriesPoint> getPoints() {
    return points;
  }

  public void breakLine() {
    if (!points.isEmpty()) {
      // Adds a NaN point, which line renderers leave undrawn, cutting the line between its
      // neighbours. Nothing is added to an empty list, so a series does not start with a break.
      points.add(new SeriesPoint(Float.NaN, Float.NaN));
    }
  }

  public void addPoint(float x, float y) {
    addPoint(new SeriesPoint(x, y));
  }

  public void addPoint(double x, double y) {
    // Both values are narrowed to float, so doubles beyond float precision are rounded.
    addPoint(new SeriesPoint((float) x, (float) y));
  }

  public void addPoint(SeriesPoint point) {
    points.add(point);
  }

  public void sortByX() {
    // Float.compare orders NaN after every number, so all break points from breakLine move to the
    // end. Points with equal x keep their order because the list sort is stable.
    points.sort((p1, p2) -> Float.compare(p1.x, p2.x));
  }

  /**
   * Replaces each inner y with a 1-2-1 weighted mean of itself and its neighbours, keeping the
   * first and last points. Example: y 0, 4, 0 gives a middle value of (0 + 8 + 0) / 4 = 2. Throws
   * on an empty list, and a single point ends up twice. A NaN break point stays NaN, and its
   * neighbours use their own y in its place.
   */
  public void smooth() {
    int size = points.size();
    List<SeriesPoint> onceSmoothed = new ArrayList<>(size);
    onceSmoothed.add(points.get(0));
    for (int i = 1; i < size - 1; i++) {
      float x = points.get(i).x;
      float self = points.get(i).y;
      float prev = Float.isNaN(points.get(i - 1).y) ? self : points.get(i - 1).y;
      float next = Float.isNaN(points.get(i + 1).y) ? self : points.get(i + 1).y;
      float y = (prev + 2 * self + next) / 4f;
      onceSmoothed.add(new SeriesPoint(x, y));
    }
    onceSmoothed.add(points.get(size - 1));
    // The field gets a new list, so a list fetched earlier through getPoints, for example by a
    // SeriesDataset, keeps the unsmoothed values.
    points = onceSmoothed;
  }

  @Override
  public String toString() {
    return name;
  }
}
