/*
 * Hibernate entity for one 2D scatter observation, identified by a composite Scatter2DPK. It
 * carries that observation's acoustic settings and results as plain fields, plus a reference to
 * its ScatterType2D. PrombeReportSource counts rows of this entity, filtering on the nation,
 * platform and survey parts of the key. equals, hashCode and toString cover the key and every
 * scalar field but leave out the ScatterType2D reference, so comparing or printing an instance
 * never calls into the related entity.
 */
package no.torteno.prombe.lsss.engine.database.tables.hibernate;

import java.util.Objects;

import javax.persistence.Id;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyObject;

public class Scatter2D extends BaseSurveyObject<Scatter2DPK> {

    /**
     * Composite key. Its nation, platform and survey parts are the ones the report queries filter
     * on.
     */
    private Scatter2DPK compId;

    /**
     * Scalar columns with no checks. Setters store any value, so min/max pairs are not kept in
     * order, and a NaN or negative float is accepted as is.
     */
    private short observationType;
    private int duration;
    private float distanceInterval;
    private int pingCount;
    private float rangeDelta;
    private float thetaDelta;
    private float rangeMin;
    private float rangeMax;
    private float thetaMin;
    private float thetaMax;
    private float transducerDepth;
    private float upperInterpretationDepth;
    private float lowerInterpretationDepth;
    private float frequencyMin;
    private float frequencyMax;
    private float bottomDepthMin;
    private float bottomDepthMax;
    private float thresholdMin;
    private float thresholdMax;
    private float bubbleLayerThickness;
    private float sv;
    private float pctSv;
    private short quality;
    private short bottomActive;

    /**
     * Related scatter type entity. It is set separately from the short scatterType2D code inside
     * the key, so keeping the two consistent is up to the caller.
     */
    private ScatterType2D scatterType2D;

    /**
     * No-argument constructor, which Hibernate needs to instantiate the entity. All fields keep
     * their defaults, and compId is null.
     */
    public Scatter2D() {
    }

    /**
     * Leaves every scalar field at zero and the type reference null.
     */
    public Scatter2D(Scatter2DPK compId) {
        this.compId = compId;
    }

    @Override
    @Id
    public Scatter2DPK getCompId() {
        return compId;
    }

    @Override
    public void setCompId(Scatter2DPK compId) {
        this.compId = compId;
    }

    public short getObservationType() {
        return observationType;
    }

    /**
     * Takes a short, so an int code must be cast, and a value above 32767 wraps when cast.
     */
    public void setObservationType(short observationType) {
        this.observationType = observationType;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public float getDistanceInterval() {
        return distanceInterval;
    }

    public void setDistanceInterval(float distanceInterval) {
        this.distanceInterval = distanceInterval;
    }

    public int getPingCount() {
        return pingCount;
    }

    public void setPingCount(int pingCount) {
        this.pingCount = pingCount;
    }

    /**
     * rangeDelta and thetaDelta are plain floats. Nothing here derives them from the range or
     * theta min/max values, so callers must keep them consistent.
     */
    public float getRangeDelta() {
        return rangeDelta;
    }

    public void setRangeDelta(float rangeDelta) {
        this.rangeDelta = rangeDelta;
    }

    public float getThetaDelta() {
        return thetaDelta;
    }

    public void setThetaDelta(float thetaDelta) {
        this.thetaDelta = thetaDelta;
    }

    public float getRangeMin() {
        return rangeMin;
    }

    public void setRangeMin(float rangeMin) {
        this.rangeMin = rangeMin;
    }

    public float getRangeMax() {
        return rangeMax;
    }

    public void setRangeMax(float rangeMax) {
        this.rangeMax = rangeMax;
    }

    public float getThetaMin() {
        return thetaMin;
    }

    public void setThetaMin(float thetaMin) {
        this.thetaMin = thetaMin;
    }

    public float getThetaMax() {
        return thetaMax;
    }

    public void setThetaMax(float thetaMax) {
        this.thetaMax = thetaMax;
    }

    public float getTransducerDepth() {
        return transducerDepth;
    }

    public void setTransducerDepth(float transducerDepth) {
        this.transducerDepth = transducerDepth;
    }

    public float getUpperInterpretationDepth() {
        return upperInterpretationDepth;
    }

    public void setUpperInterpretationDepth(float upperInterpretationDepth) {
        this.upperInterpretationDepth = upperInterpretationDepth;
    }

    public float getLowerInterpretationDepth() {
        return lowerInterpretationDepth;
    }

    public void setLowerInterpretationDepth(float lowerInterpretationDepth) {
        this.lowerInterpretationDepth = lowerInterpretationDepth;
    }

    public float getFrequencyMin() {
        return frequencyMin;
    }

    public void setFrequencyMin(float frequencyMin) {
        this.frequencyMin = frequencyMin;
    }

    public float getFrequencyMax() {
        return frequencyMax;
    }

    public void setFrequencyMax(float frequencyMax) {
        this.frequencyMax = frequencyMax;
    }

    public float getBottomDepthMin() {
        return bottomDepthMin;
    }

    public void setBottomDepthMin(float bottomDepthMin) {
        this.bottomDepthMin = bottomDepthMin;
    }

    public float getBottomDepthMax() {
        return bottomDepthMax;
    }

    public void setBottomDepthMax(float bottomDepthMax) {
        this.bottomDepthMax = bottomDepthMax;
    }

    public float getThresholdMin() {
        return thresholdMin;
    }

    public void setThresholdMin(float thresholdMin) {
        this.thresholdMin = thresholdMin;
    }

    public float getThresholdMax() {
        return thresholdMax;
    }

    public void setThresholdMax(float thresholdMax) {
        this.thresholdMax = thresholdMax;
    }

    public float getBubbleLayerThickness() {
        return bubbleLayerThickness;
    }

    public void setBubbleLayerThickness(float bubbleLayerThickness) {
        this.bubbleLayerThickness = bubbleLayerThickness;
    }

    public float getSv() {
        return sv;
    }

    public void setSv(float sv) {
        this.sv = sv;
    }

    public float getPctSv() {
        return pctSv;
    }

    public void setPctSv(float pctSv) {
        this.pctSv = pctSv;
    }

    /**
     * quality and bottomActive are short codes whose values are not checked.
     */
    public short getQuality() {
        return quality;
    }

    public void setQuality(short quality) {
        this.quality = quality;
    }

    public short getBottomActive() {
        return bottomActive;
    }

    public void setBottomActive(short bottomActive) {
        this.bottomActive = bottomActive;
    }

    /**
     * Null for an instance built by either constructor until setScatterType2D is called.
     */
    public ScatterType2D getScatterType2D() {
        return scatterType2D;
    }

    public void setScatterType2D(ScatterType2D scatterType2D) {
        this.scatterType2D = scatterType2D;
    }

    /**
     * The labels carry an m prefix that the fields themselves lack. The type reference is left
     * out.
     */
    @Override
    public String toString() {
        return "Scatter2D{"
                + "mCompId=" + compId
                + ", mObservationType=" + observationType
                + ", mDuration=" + duration
                + ", mDistanceInterval=" + distanceInterval
                + ", mPingCount=" + pingCount
                + ", mRangeDelta=" + rangeDelta
                + ", mThetaDelta=" + thetaDelta
                + ", mRangeMin=" + rangeMin
                + ", mRangeMax=" + rangeMax
                + ", mThetaMin=" + thetaMin
                + ", mThetaMax=" + thetaMax
                + ", mTransducerDepth=" + transducerDepth
                + ", mUpperInterpretationDepth=" + upperInterpretationDepth
                + ", mLowerInterpretationDepth=" + lowerInterpretationDepth
                + ", mFrequencyMin=" + frequencyMin
                + ", mFrequencyMax=" + frequencyMax
                + ", mBottomDepthMin=" + bottomDepthMin
                + ", mBottomDepthMax=" + bottomDepthMax
                + ", mThresholdMin=" + thresholdMin
                + ", mThresholdMax=" + thresholdMax
                + ", mBubbleLayerThickness=" + bubbleLayerThickness
                + ", mSv=" + sv
                + ", mPctSv=" + pctSv
                + ", mQuality=" + quality
                + ", mBottomActive=" + bottomActive
                + '}';
    }

    /**
     * Two instances are equal only when the key and all 24 scalar fields match. The ScatterType2D
     * reference is ignored, so entities that differ only in it compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Scatter2D)) {
            return false;
        }
        Scatter2D scatter2D = (Scatter2D) o;
        // Floats go through Float.compare, so NaN equals NaN while 0.0f and -0.0f differ. This
        // matches the boxed Float.equals that Objects.hash relies on in hashCode.
        return observationType == scatter2D.observationType
                && duration == scatter2D.duration
                && Float.compare(scatter2D.distanceInterval, distanceInterval) == 0
                && pingCount == scatter2D.pingCount
                && Float.compare(scatter2D.rangeDelta, rangeDelta) == 0
                && Float.compare(scatter2D.thetaDelta, thetaDelta) == 0
                && Float.compare(scatter2D.rangeMin, rangeMin) == 0
                && Float.compare(scatter2D.rangeMax, rangeMax) == 0
                && Float.compare(scatter2D.thetaMin, thetaMin) == 0
                && Float.compare(scatter2D.thetaMax, thetaMax) == 0
                && Float.compare(scatter2D.transducerDepth, transducerDepth) == 0
                && Float.compare(scatter2D.upperInterpretationDepth, upperInterpretationDepth) == 0
                && Float.compare(scatter2D.lowerInterpretationDepth, lowerInterpretationDepth) == 0
                && Float.compare(scatter2D.frequencyMin, frequencyMin) == 0
                && Float.compare(scatter2D.frequencyMax, frequencyMax) == 0
                && Float.compare(scatter2D.bottomDepthMin, bottomDepthMin) == 0
                && Float.compare(scatter2D.bottomDepthMax, bottomDepthMax) == 0
                && Float.compare(scatter2D.thresholdMin, thresholdMin) == 0
                && Float.compare(scatter2D.thresholdMax, thresholdMax) == 0
                && Float.compare(scatter2D.bubbleLayerThickness, bubbleLayerThickness) == 0
                && Float.compare(scatter2D.sv, sv) == 0
                && Float.compare(scatter2D.pctSv, pctSv) == 0
                && quality == scatter2D.quality
                && bottomActive == scatter2D.bottomActive
                && Objects.equals(compId, scatter2D.compId);
    }

    /**
     * Hashes the same 25 values that equals compares, so equal objects share a hash. All of these
     * fields are mutable. Changing one after the instance is added to a hash set, such as
     * ScatterObject2D's scatter2Ds, changes its hash, and the set can no longer find it.
     */
    @Override
    public int hashCode() {
        return Objects.hash(compId, observationType, duration, distanceInterval, pingCount, rangeDelta, thetaDelta, rangeMin, rangeMax, thetaMin, thetaMax, transducerDepth, upperInterpretationDepth, lowerInterpretationDepth, frequencyMin, frequencyMax, bottomDepthMin, bottomDepthMax, thresholdMin, thresholdMax, bubbleLayerThickness, sv, pctSv, quality, bottomActive);
    }

}
