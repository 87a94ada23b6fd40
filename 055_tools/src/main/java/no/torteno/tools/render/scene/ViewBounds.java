/*
 * Pair of x and y world ranges. fit() widens the axis that is too narrow for the viewport's
 * width/height ratio around its centre and keeps the other range.
 */
package no.torteno.tools.render.scene;

import no.torteno.tools.range.FloatInterval;

public record ViewBounds(FloatInterval xRange, FloatInterval yRange) {

  ViewBounds fit(float width, float height) {
    float showWidth = xRange.width();
    float showHeight = yRange.width();
    float viewRatio = width / height;
    // For example, ranges 4 wide and 1 high on a 1:1 viewport give 4 > 1, so y is widened to 4
    // around its middle.
    if (showWidth / showHeight > viewRatio) {
      float yMiddle = yRange.denormalize(0.5f);
      return new ViewBounds(xRange, FloatInterval.ofCenterWidth(yMiddle, showWidth / viewRatio));
    }
    float xMiddle = xRange.denormalize(0.5f);
    return new ViewBounds(FloatInterval.ofCenterWidth(xMiddle, viewRatio * showHeight), yRange);
  }
}
