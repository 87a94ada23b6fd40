package no.torteno.promus.lsss.grow;

/**
 * An object holding the outer part of the sample volume which is missing in the
 * given cell.
 */
public final class SampleVolumeCorrection {

    /**
     * Sample volume correction in positive theta angle.
     */
    private float thetaPos;
    /**
     * Sample volume correction in negative theta angle.
     */
    private float thetaNeg;
    /**
     * Sample volume correction in negative phi angle.
     */
    private float phiNeg;
    /**
     * Sample volume correction in positive phi angle.
     */
    private float phiPos;

    /**
     * Returns the sample volume correction.
     *
     * @param phiTot the number of phi indices
     * @param dr the number of layers
     * @param numBeamIterations the number of steps
     * @return the correction for this particular position and number of beam
     * iterations
     */
    public static float correctionFor(final int phiTot, final int dr, final float numBeamIterations) {
        return computeCorrection(dr, phiTot, numBeamIterations);
    }

    /**
     * Computes the sample volume correction based on phiTot, dr and number of
     * steps.
     *
     * @param phiTot the number of phi indices
     * @param dr the number of layers
     * @param numBeamIterations the number of steps
     * @return the correction for this particular position and number of beam
     * iterations
     */
    public static float computeCorrection(final int phiTot, final int dr, final float numBeamIterations) {
        // Example: phiTot 1, dr 1 and 4 iterations give end 3, fromStart 0 and length 2. The
        // numerator is 8 and the denominator -24, so correction is 0.5 * (3 + 1/3) ≈ 1.667. The
        // result is 1.667 - 1 ≈ 0.667.
        float correction = 0.5f * numBeamIterations;
        final int end = phiTot + dr + 1;
        // If end - 1 is at least the iteration count, correction stays at half the iterations.
        // With phiTot 0 that is clamped to 1 once there are 2 or more iterations.
        if (end - 1 < numBeamIterations) {
            // Example: phiTot 0, dr 0 and 3 iterations give end 1, so correction is 0.5 * (3 - 1)
            // = 1 and the result is 1.
            if (end == 1) {
                correction = 0.5f * (numBeamIterations - end);
            } else {
                final float fromStart = end - (numBeamIterations - 1.0f);
                final float length
                        = numBeamIterations < 2.0f
                        ? numBeamIterations - 1.0f
                        : numBeamIterations - 2.0f;

                final float numerator = (float) (4.0 * Math.pow(fromStart, 3.0) - Math.pow(fromStart - length, 3.0));
                final float denominator = (float) (12.0f * fromStart * fromStart - 6.0 * Math.pow(fromStart - length, 2.0));

                correction = 0.5f * (end - numerator / denominator);
            }
        }

        if (phiTot > correction) {
            return 0.0f;
        }

        // The result always lies in [0, 1].
        return Math.clamp(correction - phiTot, 0.0f, 1.0f);
    }

    /**
     * Creates a new and empty sample volume.
     */
    public SampleVolumeCorrection() {
        // Nothing to do here
    }

    public float getThetaPos() {
        return thetaPos;
    }

    public void setThetaPos(final float posThetaCorrection) {
        this.thetaPos = posThetaCorrection;
    }

    public float getThetaNeg() {
        return thetaNeg;
    }

    public void setThetaNeg(final float negThetaCorrection) {
        this.thetaNeg = negThetaCorrection;
    }

    public float getPhiNeg() {
        return phiNeg;
    }

    public void setPhiNeg(final float negPhiCorrection) {
        this.phiNeg = negPhiCorrection;
    }

    public float getPhiPos() {
        return phiPos;
    }

    public void setPhiPos(final float posPhiCorrection) {
        this.phiPos = posPhiCorrection;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SampleVolumeCorrection)) {
            return false;
        }
        final SampleVolumeCorrection other = (SampleVolumeCorrection) obj;
        // floatToIntBits makes NaN equal to NaN and 0.0f differ from -0.0f, and keeps hashCode
        // consistent with equals.
        return Float.floatToIntBits(this.thetaPos) == Float.floatToIntBits(other.thetaPos)
                && Float.floatToIntBits(this.thetaNeg) == Float.floatToIntBits(other.thetaNeg)
                && Float.floatToIntBits(this.phiNeg) == Float.floatToIntBits(other.phiNeg)
                && Float.floatToIntBits(this.phiPos) == Float.floatToIntBits(other.phiPos);
    }

    @Override
    public int hashCode() {
        int hash = Float.floatToIntBits(this.thetaPos);
        hash = 31 * hash + Float.floatToIntBits(this.thetaNeg);
        hash = 31 * hash + Float.floatToIntBits(this.phiNeg);
        hash = 31 * hash + Float.floatToIntBits(this.phiPos);
        return hash;
    }

    @Override
    public String toString() {
        return "SampleVolumeCorrection{mThetaPosCorrection=" + thetaPos + ", mThetaNegCorrection=" + thetaNeg + ", mPhiNegCorrection=" + phiNeg + ", mPhiPosCorrection=" + phiPos + '}';
    }

}
