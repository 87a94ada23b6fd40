/*
 * Finds a bottom echo in one beam. PeakSearch collects local maxima above a linear threshold, and
 * PulseEstimator measures each peak's centroid and width. That width is then compared with the
 * echo length expected at the peak's range and angle. The chosen centroid is turned into a
 * Cartesian point using the beam angles. The one PeakSearch is reused, so its peak set is cleared
 * and refilled on every findBottom call.
 */
package no.torteno.promus.outlier;

import no.torteno.korona.data.model.datagrams.beam.BeamData;
import no.torteno.tools.math.Spherical;
import no.torteno.tools.math.geometry.Vector3;

import org.jetbrains.annotations.Nullable;

final class BottomCandidateFinder {
  private final float minDepth;
  private final float expectedDepth;
  private final double lowerFactor;
  private final double upperFactor;
  private final float widthTolerance;
  private final PeakSearch peakSearch;

  BottomCandidateFinder(float logSvThreshold, float expectedDepth, float stabilityMeasure,
      float widthTolerance, float startRange) {
    // The log threshold is converted once so it can be compared with linear samples.
    this.minDepth = BeamData.toLinear(logSvThreshold);
    this.expectedDepth = expectedDepth;
    // Widths must lie strictly between (1 - s) and (1 + s) times the expected width; s = 0.03
    // gives 0.97 to 1.03.
    lowerFactor = 1 - stabilityMeasure;
    upperFactor = 1 + stabilityMeasure;
    this.widthTolerance = widthTolerance;
    peakSearch = new PeakSearch(startRange);
  }

  /** Picks the peak whose pulse width is closest to the expected echo width. */
  @Nullable
  BottomCandidate findBottom(BeamData ping, float theta, float phi) {
    // Expected echo at the expected depth, in samples, clamped to 50..500. For example, 1 m at 0.1
    // m spacing gives 10, which is raised to 50.
    int window = Math.clamp((int) (expectedEcho(expectedDepth, theta, ping) / ping.getSampleSpacing()), 50, 500);
    peakSearch.findPeaks(ping, window, minDepth);
    float bestDepth = 0;
    float bestDistance = -1;

    for (Integer peak : peakSearch.peaks) {
      PulseEstimate pulse = PulseEstimator.estimatePulse(ping, peak, widthTolerance);

      if (pulse != null && pulse.width > 0) {
        // Recomputed from the peak's own vertical depth, which is range times cos(theta).
        final float estimatedEchoWidth = expectedEcho((float) (ping.getRange(peak) * Math.cos(theta)), theta, ping);
        if (pulse.width > estimatedEchoWidth * lowerFactor && pulse.width < estimatedEchoWidth * upperFactor) {
          if (bestDistance < 0 || Math.abs(pulse.width - estimatedEchoWidth) / pulse.width < bestDistance) {
            bestDistance = Math.abs(pulse.width - estimatedEchoWidth) / estimatedEchoWidth;
            bestDepth = pulse.depth;
          }
        }
      }
    }

    // A best depth of 0 means no peak passed.
    if (bestDepth > 0) {
      Vector3 direction = Spherical.toCartesian(bestDepth, phi, theta);
      return new BottomCandidate(direction.getX(), direction.getY(),
          direction.getZ(), bestDepth);
    }

    return null;
  }

  /** Expected echo length: pulse length plus the spread across the beam at this angle. */
  private static float expectedEcho(final double originalDepth, final double theta,
      final BeamData ping) {
    float newTheta = (float) (Math.PI - theta);
    // A fixed 3 degree tilt widens the echo in proportion to the slant depth, depth / cos(pi -
    // theta).
    final float transducerTilt = (float) Math.toRadians(3);
    final double effectiveDepth = originalDepth / Math.cos(newTheta);
    final double tilt = Math.tan(transducerTilt) * effectiveDepth;
    newTheta = (float) Math.tan(newTheta);
    // Pulse length in meters: sample spacing times the pulse duration counted in sample intervals.
    final float estimatedEchoWidth = ping.getSampleSpacing() * (ping.getPulseDuration() / ping.getSampleInterval()) + Math.abs((float) tilt * newTheta);
    return estimatedEchoWidth;
  }
}
