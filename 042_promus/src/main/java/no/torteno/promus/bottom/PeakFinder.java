/*
 * Finds candidate bottom peaks in one channel by sliding overlapping windows from a start range to
 * the last sample. In each window it keeps the strongest strict local maximum above a cutoff.
 * updatePeaks must run before peaks is read, because it replaces both the samples and the peak set
 * on every call.
 */
package no.torteno.promus.bottom;

import java.util.HashSet;
import java.util.Set;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;

class PeakFinder {

    /**
     * A set, so an index found by two overlapping windows is kept once.
     */
    final Set<Integer> peaks = new HashSet<>();
    private final float startDepth;
    private ChannelData samples;



    PeakFinder(float startDepth) {
        this.startDepth = startDepth;
    }

    void updatePeaks(ChannelData samples, int step, float cutOff) {
        this.samples = samples;
        peaks.clear();

        scanPeaks(step, cutOff);
    }

    private int findLocalMaxAbove(int start, int end, float cutoff) {
        int localMaxIdx = -1;
        // A window of 3 or fewer samples has no interior to search and yields −1.
        if(end - start <= 3){
            return localMaxIdx;
        }
        float[] s = samples.getValues();
        float localMax = Float.NEGATIVE_INFINITY;
        // Require that max is not on the edge
        for (int idx = start+1; idx < end-1 && idx < s.length-1; idx++) {
            if (s[idx] > cutoff && s[idx] > localMax && isLocalPeak(s, idx)) {
                localMax = s[idx];
                localMaxIdx = idx;
            }
        }
        return localMaxIdx;
    }

    private static boolean isLocalPeak(float[] data, int idx) {
        assert (idx > 0 && idx < data.length - 1) : idx;
        return (data[idx - 1] < data[idx] && data[idx + 1] < data[idx]);
    }

    private void scanPeaks(int width, float cutoff){
        // Each window starts on the previous window's second-to-last sample, so the previous
        // window's last sample, skipped there as an edge, is searched here.
        for(int startIdx = (int)(startDepth/samples.getSampleDistance());
            startIdx < samples.getSampleCount();
            startIdx += width-2){
            int endIdx = Math.min(samples.getSampleCount(), startIdx + width);
            int foundPeak = findLocalMaxAbove(startIdx, endIdx, cutoff);
            // Window edges are never searched, so index 0 cannot be found; the test only rejects
            // the −1 result.
            if(foundPeak > 0){
                peaks.add(foundPeak);
            }
        }
    }
}
