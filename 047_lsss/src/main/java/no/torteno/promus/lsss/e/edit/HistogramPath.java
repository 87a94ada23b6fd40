/*
 * Counts the values of every channel of a sample selection into a histogram spanning the value
 * scale's limits. It then turns the counts into a stepped outline sized to the owning layer's plot
 * area. Counts run horizontally and bins run vertically, with the highest-value bin at the top.
 */
package no.torteno.promus.lsss.e.edit;

import java.awt.geom.Path2D;

import no.torteno.korona.data.model.SampleData;
import no.torteno.korona.plot.scale.ScaleLimits;
import no.torteno.korona.plot.scale.ValueScale;
import no.torteno.tools.IntArrays;
import no.torteno.tools.gui.path.Path2DSink;
import no.torteno.tools.gui.path.PathSink;
import no.torteno.tools.gui.path.PolylineSink;
import no.torteno.tools.math.Histogram;
import no.torteno.tools.range.FloatRange;

import org.jetbrains.annotations.Nullable;

/**
 * Encapsulate histogram calculation.
 */
class HistogramPath {

  final Path2D.Float path;
  final Histogram scale;
  final OverviewLayer owner;

  HistogramPath(@Nullable OverviewLayer owner, @Nullable SampleData data) {
    this.owner = owner;
    path = new Path2D.Float();

    // With no data the histogram is a single bin over 0 to 1 and the path stays empty; owner is
    // not read on this path, so it may be null here.
    if (data == null) {
      scale = Histogram.create(FloatRange.of(0f, 1f), 1);
      return;
    }

    scale = buildScale(data);

    final int[] is = scale.getCounts();
    int max = IntArrays.max(is);
    // The largest count maps to the rightmost pixel column, e.g. width 201 and max 50 give 4
    // pixels per count; a zero max keeps every x at 0 instead of dividing by zero.
    float xScale = max == 0 ? 0 : (owner.getPlotWidth() - 1) / (float) max;
    // For example, height 101 with 11 bins gives 10 pixels per bin.
    float rowStep = (owner.getPlotHeight() - 1) / (float) (is.length - 1);
    final PathSink builder = new PolylineSink(new Path2DSink(path));
    for (int i = 0; i < is.length; ++i) {
      // Reversing the index puts the last, highest-value bin at row 0.
      int index = is.length - 1 - i;
      float x = xScale * is[index];
      // Two points with the same x draw a vertical edge for each bin, and the polyline joins
      // neighbouring bins with horizontal steps.
      builder.addPoint(x, rowStep * i);
      builder.addPoint(x, rowStep * (i + 1));
    }
    builder.finish();
  }

  private Histogram buildScale(SampleData data) {
    ValueScale settings = owner.echogram.getSettings().getValueScale();
    ScaleLimits limits = settings.getLimits();
    // The bin count is the range length divided by the resolution, rounded; e.g. a length of 48
    // with resolution 0.5 gives 96 bins.
    Histogram result = Histogram.create(limits.getRange(),
        Math.round(limits.getRange().length() / limits.getResolution()));
    int count = data.getFile().getHeader().getChannelCount();
    // Channels are numbered from 1 through count inclusive.
    for (int i = 1; i <= count; ++i) {
      float[] values = settings.getValues(i, data).toArray();
      for (float value : values) {
        result.add(value);
      }
    }
    return result;
  }

}
