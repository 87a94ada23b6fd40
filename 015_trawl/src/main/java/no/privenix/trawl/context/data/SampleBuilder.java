package no.privenix.trawl.context.data;

import com.google.common.collect.ImmutableList;

import java.time.Instant;

import org.jetbrains.annotations.Nullable;

class SampleBuilder {
  private final ImmutableList.Builder<TrawlPoint> points = new ImmutableList.Builder<>();

  /**
   * Adds a point; a missing headrope or footrope depth is derived from the nominal opening, or
   * else from the measured opening. Points that cannot be completed are skipped.
   */
  void addPoint(Instant timestamp, @Nullable Float headropeDepth, @Nullable Float footropeDepth,
      @Nullable Float openingValue, @Nullable Float nominalOpening) {
    float headrope;
    float footrope;

    if (headropeDepth != null) {
      headrope = headropeDepth;
      if (footropeDepth != null) {
        footrope = footropeDepth;
      } else if (nominalOpening != null) {
        // The footrope is taken to lie the opening deeper than the headrope: headrope 20 and
        // nominal opening 15 give footrope 35.
        footrope = headrope + nominalOpening;
      } else if (openingValue != null) {
        footrope = headrope + openingValue;
      } else {
        return;
      }
    } else if (footropeDepth != null){
      footrope = footropeDepth;
      if (nominalOpening != null) {
        // Footrope 40 with opening 12 gives headrope 28.
        headrope = footrope - nominalOpening;
      } else if (openingValue != null) {
        headrope = footrope - openingValue;
      } else {
        return;
      }
    } else {
      return;
    }
    // Stored as epoch milliseconds, so sub-millisecond parts are dropped.
    points.add(new TrawlPoint(timestamp.toEpochMilli(), headrope, footrope));
  }

  TrawlSample build() {
    return new TrawlSample(points.build());
  }
}
