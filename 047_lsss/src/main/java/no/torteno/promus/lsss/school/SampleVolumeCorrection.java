/*
 * Holds four float corrections, for positive and negative theta and phi, with value equality. It
 * also provides a static helper that turns sample counts and a normalised level into a fraction
 * between 0 and 1.
 */
package no.torteno.promus.lsss.school;

import no.torteno.tools.Formatter;

public class SampleVolumeCorrection {
    private float thetaPosCorrection;
    private float thetaNegCorrection;
    private float phiNegCorrection;
    private float phiPosCorrection;
    
    /**
     * Passes its first argument as the below count and its second as the above count of
     * clampedSampleFraction.
     */
    public static float sampleFraction(int thresholdSamples, int aboveTwentySamples, float normalisedMaxSv) {
        return clampedSampleFraction(aboveTwentySamples, thresholdSamples, normalisedMaxSv);
    }
    
    /**
     * The threshold starts at half the level. When the level exceeds the sample total (maxTotal
     * minus one), the threshold is rebuilt: from the level minus one when that total is zero, and
     * otherwise from a centroid expression. The result is 0 when above exceeds the threshold;
     * otherwise it is the threshold minus above, clamped to 0..1. Example: above 0, below 0 and
     * level 3 give maxTotal 1, a threshold of 0.5 × 2 = 1, and a result of 1.
     */
    public static float clampedSampleFraction(int aboveSamples, int belowSamples, float normalisedSv) {
        float threshold = 0.5F * normalisedSv;
        int maxTotal = aboveSamples + belowSamples + 1;
        if(maxTotal - 1 < normalisedSv) {
            if(maxTotal == 1) {
                float rotatedSv = normalisedSv - maxTotal;
                threshold = 0.5F * rotatedSv;
            } else {
                // Example: above 1, below 1 and level 4 give maxTotal 3, reference point 0 and
                // rotation 2. The centroid is then 8 / -24 ≈ -0.333, the threshold ≈ 1.667 and the
                // result ≈ 0.667.
                float referencePoint = maxTotal - (normalisedSv - 1.0F);
                float rotation;
                if(normalisedSv < 2.0F) {
                    rotation = normalisedSv - 1.0F;
                } else {
                    rotation = normalisedSv - 2.0F;
                }
                
                double aboveIntegral = 4.0 * Math.pow(referencePoint, 3.0);
                double belowIntegral = Math.pow(referencePoint - rotation, 3.0);
                float centroid = (float)(aboveIntegral - belowIntegral) / (float)(12.0F * referencePoint * referencePoint - 6.0 * Math.pow(referencePoint - rotation, 2.0));
                threshold = (float)(0.5F * (maxTotal - centroid));
            }
        }
        
        return aboveSamples > threshold ? 0.0F : Formatter.clamp(threshold - aboveSamples, 0.0F, 1.0F);
    }
    
    public float getThetaPosCorrection() {
        return this.thetaPosCorrection;
    }
    
    public void setThetaPosCorrection(float thetaPosCorrection) {
        this.thetaPosCorrection = thetaPosCorrection;
    }
    
    public float getThetaNegCorrection() {
        return this.thetaNegCorrection;
    }
    
    public void setThetaNegCorrection(float thetaNegCorrection) {
        this.thetaNegCorrection = thetaNegCorrection;
    }
    
    public float getPhiNegCorrection() {
        return this.phiNegCorrection;
    }
    
    public void setPhiNegCorrection(float phiNegCorrection) {
        this.phiNegCorrection = phiNegCorrection;
    }
    
    public float getPhiPosCorrection() {
        return this.phiPosCorrection;
    }
    
    public void setPhiPosCorrection(float phiPosCorrection) {
        this.phiPosCorrection = phiPosCorrection;
    }
    
    /**
     * Fields are compared with Float.compare, so NaN equals NaN while 0.0 and -0.0 differ;
     * hashCode uses floatToIntBits, which agrees with that.
     */
    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            SampleVolumeCorrection that = (SampleVolumeCorrection)o;
            if(Float.compare(that.phiPosCorrection, this.phiPosCorrection) != 0) {
                return false;
            } else if(Float.compare(that.thetaPosCorrection, this.thetaPosCorrection) != 0) {
                return false;
            } else if(Float.compare(that.thetaNegCorrection, this.thetaNegCorrection) != 0) {
                return false;
            } else {
                return Float.compare(that.phiNegCorrection, this.phiNegCorrection) == 0;
            }
        } else {
            return false;
        }
    }
    
    @Override
    public int hashCode() {
        int result = Float.floatToIntBits(this.thetaPosCorrection);
        result = 31 * result + Float.floatToIntBits(this.thetaNegCorrection);
        result = 31 * result + Float.floatToIntBits(this.phiNegCorrection);
        result = 31 * result + Float.floatToIntBits(this.phiPosCorrection);
        return result;
    }
    
    @Override
    public String toString() {
        return "SampleVolumeCorrection{mThetaPosCorrection=" + this.thetaPosCorrection + ", mThetaNegCorrection=" + this.thetaNegCorrection + ", mPhiNegCorrection=" + this.phiNegCorrection + ", " + "mPhiPosCorrection=" + this.phiPosCorrection + '}';
    }
}
