/*
 * Estimates a pulse's centre and width around a peak sample by growing a symmetric window until
 * its summed energy stops increasing. The centre is the energy-weighted mean range, that is, the
 * first moment over the integral. The width is twice the square root of the second central moment.
 * null is returned if the window reaches either end of the samples before it stabilises.
 */
package no.torteno.promus.bottom;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;

import org.jetbrains.annotations.Nullable;

class PulseFitter {
    private static final int WINDOW_SIZE = 5;

    private PulseFitter(){
        // Hide
    }

    @Nullable
    static DepthEstimate fitPulse(ChannelData samples, int start, float stability) {

        final float[] s = samples.getValues();
        float integral = s[start];
        double moment = s[start] * samples.getRangeAt(start);

        int newIntegralIdx = 1;
        int oldestIntegralIdx = start - newIntegralIdx;
        int newestIntegralIdx = start + newIntegralIdx;
        boolean inStabilityWindow = false;
        // Holds one running integral per half-width. The half-width stays below both start and
        // count − start, so it never reaches half the sample count.
        float[] integralValues = new float[samples.getSampleCount() / 2];
        integralValues[0] = integral;

        // Widen the window symmetrically around start until the integral stabilises.
        while(!inStabilityWindow &&
              newestIntegralIdx < samples.getSampleCount() &&
              oldestIntegralIdx > 0){

            // Each step adds one sample on each side; sample 0 is never added, since the loop
            // needs the lower index above 0.
            integral += s[newestIntegralIdx];
            moment += s[newestIntegralIdx] * samples.getRangeAt(newestIntegralIdx);
            integral += s[oldestIntegralIdx];
            moment += s[oldestIntegralIdx] * samples.getRangeAt(oldestIntegralIdx);


            integralValues[newIntegralIdx] = integral;

            // Compares with the integral WINDOW_SIZE steps back. With stability 0.03, integrals of
            // 100 and then 102 give 2/102 ≈ 0.0196, which stops the growth.
            if(newIntegralIdx > WINDOW_SIZE){
                // Check deviation
                float deviation = Math.abs(integralValues[newIntegralIdx-WINDOW_SIZE] -
                                            integralValues[newIntegralIdx])
                        / integralValues[newIntegralIdx];
                if (deviation < stability) {
                    inStabilityWindow = true;
                }
            }

            newIntegralIdx++;
            newestIntegralIdx = start + newIntegralIdx;
            oldestIntegralIdx = start - newIntegralIdx;
        }

        if(inStabilityWindow){
            double mSquare = 0;
            // The loop below spans half-widths 1 to newIntegralIdx − 1, the same pairs summed
            // above, because newIntegralIdx was advanced once more after the last pair.
            float bottomDepth = (float)(moment/integral);
            // Second order moment
            for (int j = 1; j < newIntegralIdx; j++){
                mSquare += s[start + j] *
                           (samples.getRangeAt(start + j) - bottomDepth) *
                           (samples.getRangeAt(start + j) - bottomDepth);
                mSquare += s[start -j] *
                           (samples.getRangeAt(start - j) - bottomDepth) *
                           (samples.getRangeAt(start - j) - bottomDepth);
            }
            // The width is twice the range's standard deviation: mSquare/integral of 4 m² gives 4
            // m.
            float width = 2f*(float)Math.sqrt(mSquare/integral);
            return new DepthEstimate(bottomDepth, width);
        }
        return null;
    }
}
