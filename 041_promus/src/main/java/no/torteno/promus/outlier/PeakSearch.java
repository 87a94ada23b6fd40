package no.torteno.promus.outlier;

import java.util.HashSet;
import java.util.Set;

import no.torteno.korona.data.model.datagrams.beam.BeamData;

final class PeakSearch {
  /**
   * A set, so a peak found in two overlapping windows is counted once.
   */
  final Set<Integer> peaks = new HashSet<>();
  private final float startRange;

  PeakSearch(float startRange) {
    this.startRange = startRange;
  }

  final void findPeaks(BeamData ping, int sampleWindow, float minDepth) {
    peaks.clear();
    collectPeaks(ping, sampleWindow, minDepth);
  }

  private static int localMaximum(BeamData ping,
                                  int firstSample,
                                  int lastSample,
                                  float minDepth) {
    int maxIndex = -1;

    // Windows of 3 samples or fewer give -1.
    if (lastSample - firstSample <= 3)
      return maxIndex;

    float maxValue = Float.NEGATIVE_INFINITY;
    final float[] s = ping.getSamples();

    // Window ends and the last array element are skipped, so isPeak always has both neighbours.
    for (int i = firstSample + 1; i < lastSample - 1 && i < s.length - 1; ++i) {
      final float thisD = s[i];
      if (thisD > minDepth && thisD > maxValue) {
        if (isPeak(s, i)) {
          maxIndex = i;
          maxValue = thisD;
        }
      }
    }

    return maxIndex;
  }

  private static boolean isPeak(final float[] values, final int maximum) {
    assert maximum > 0 && maximum < values.length - 1 : maximum;
    // Strict comparisons, so a flat top of equal samples is never a peak.
    return values[maximum - 1] < values[maximum] && values[maximum + 1] < values[maximum];
  }

  /** Scans overlapping windows from the start range and keeps one peak per window. */
  private void collectPeaks(BeamData ping, int sampleWindow, float minDepth) {
    final int from = (int) (startRange / ping.getSampleSpacing());

    // Each window starts on the previous window's second-to-last sample. Since the ends are skipped,
    // the previous window's last sample is searched here. The step is sampleWindow - 2, so a window
    // of 2 would never advance. BottomCandidateFinder always passes at least 50.
    for (int sampleNumber = from; sampleNumber < ping.getSampleCount(); sampleNumber += sampleWindow - 2) {
      int maxIndex = localMaximum(ping, sampleNumber,
          Math.min(ping.getSampleCount(), sampleNumber + sampleWindow), minDepth);

      if (maxIndex > 0) {
        peaks.add(maxIndex);
      }
    }
  }
}
