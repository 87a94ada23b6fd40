/*
 * Grows a window around a peak sample, one sample per side at a time, accumulating the plain sum
 * and the range-weighted sum. It stops once the sum changes little over the last five steps. It
 * then returns the range-weighted mean range and twice the weighted standard deviation about it.
 */
package no.torteno.promus.outlier;

import no.torteno.korona.data.model.datagrams.beam.BeamData;

import org.jetbrains.annotations.Nullable;

final class PulseEstimator {
  private static final int windowSize = 5;

  private PulseEstimator() {
  }

  /**
   * Sums outwards from the peak until the sum stabilises, then returns the pulse centroid and
   * width, or null if it never stabilises.
   */
  @Nullable
  static PulseEstimate estimatePulse(BeamData ping, int maxIndex,
                                     float maxWidthDifference) {
    final float[] depths = ping.getSamples();
    final float maxValue = depths[maxIndex];
    float sum = maxValue;
    double factorSum = maxValue * ping.getRange(maxIndex);
    final float[] sums = new float[ping.getSampleCount() / 2];
    sums[0] = sum;
    boolean finished = false;
    int j = 1;
    int up = maxIndex + j, down = maxIndex - j;

    // Ends without a result when either side reaches the buffer edge; down > 0 keeps index 0 out
    // of the sums.
    while (!finished && up < ping.getSampleCount() && down > 0) {
      sum += depths[up];
      factorSum += depths[up] * ping.getRange(up);
      sum += depths[down];
      factorSum += depths[down] * ping.getRange(down);
      sums[j] = sum;

      // Needs more than five steps. At j = 6, for example, it compares sums[1] with sums[6],
      // relative to sums[6].
      if (j > windowSize && Math.abs(sums[j - windowSize] - sums[j]) / sums[j] < maxWidthDifference)
        finished = true;

      ++j;
      up = maxIndex + j;
      down = maxIndex - j;
    }

    if (finished) {
      final float centroid = (float) (factorSum / sum);
      double variance = 0;

      for (int step = 1; step < j; ++step) {
        up = maxIndex + step;
        down = maxIndex - step;
        final float upDepth = ping.getRange(up) - centroid;
        variance += depths[up] * upDepth * upDepth;
        final float downDepth = ping.getRange(down) - centroid;
        variance += depths[down] * downDepth * downDepth;
      }

      // Twice the square root of the weighted variance; variance / sum = 0.25 gives a width of 1.
      final float pulseWidth = 2 * (float) Math.sqrt(variance / sum);
      return new PulseEstimate(centroid, pulseWidth);
    }

    return null;
  }
}
