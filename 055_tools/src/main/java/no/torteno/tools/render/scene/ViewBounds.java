package no.torteno.tools.render.scene;

import no.torteno.tools.util.Range;

public record ViewBounds(Range xRange, Range yRange) {

  /**
   * Grows one range about its centre to match the width/height ratio, so nothing requested is cut
   * off. Showing 4×2 in a 100×100 view gives a y range of size 4.
   */
  ViewBounds fit(float width, float height) {
    float showWidth = xRange.size();
    float showHeight = yRange.size();
    float viewRatio = width / height;
    if (showWidth / showHeight > viewRatio) {
      float yMiddle = yRange.at(0.5f);
      return new ViewBounds(xRange, Range.ofCenter(yMiddle, showWidth / viewRatio));
    }
    float xMiddle = xRange.at(0.5f);
    return new ViewBounds(Range.ofCenter(xMiddle, viewRatio * showHeight), yRange);
  }
}
