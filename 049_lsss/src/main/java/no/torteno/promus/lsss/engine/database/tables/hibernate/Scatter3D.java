/*
 * Persistent scatter record belonging to one ScatterObject3D, keyed by Scatter3DPK and linked to
 * its many ScatterData3D cell values. The record keeps no date or time fields of its own: the
 * observation-time contract is met by reading them from the key. Most fields are plain min/max or
 * step values stored and returned unchanged; no method checks that a min is below its max.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import java.util.Set;

import javax.persistence.Id;

import no.torteno.lsss.database.tables.hibernate.BaseObservationTimeContainer;
import no.torteno.lsss.database.tables.hibernate.BaseSurveyObject;

/**
 * One 3D scatter record (an interval of pings) of a scatter object: its grid, ranges and mean Sv.
 */
public class Scatter3D extends BaseSurveyObject<Scatter3DPK> implements BaseObservationTimeContainer {

    /**
     * Also the only source of this record's date and time, so it must be set before either time
     * getter is called.
     */
    private Scatter3DPK compId;
    /**
     * Kept separately from the key and, like duration, never checked against the owning object's
     * values of the same name.
     */
    private short observationType;
    private int duration;
    private float distanceInterval;
    private int pingCount;
    /**
     * The three step fields pair with the range, theta and phi min/max bounds below; the grid
     * indices stored in ScatterData3DPK use the same three axis names.
     */
    private float rangeDelta;
    private float thetaDelta;
    private float phiDelta;
    /**
     * Each min/max pair is stored as given, with no ordering or unit conversion done here.
     */
    private float rangeMin;
    private float rangeMax;
    private float thetaMin;
    private float thetaMax;
    private float phiMin;
    private float phiMax;
    private float depthMin;
    private float depthMax;
    private float bottomDepthMin;
    private float bottomDepthMax;
    private float transducerDepth;
    private float frequencyMin;
    private float frequencyMax;
    private float thresholdMin;
    private float thresholdMax;
    /**
     * A single float per record, stored separately from the per-cell values in scatterData3Ds and
     * not computed from them in this class.
     */
    private float sv;
    private float pctSv;
    private short quality;
    /**
     * Back-reference to the owning object; its key fields nation, platform, survey and object3D
     * should match the first four fields of compId.
     */
    private ScatterObject3D scatterObject3D;
    /**
     * Child cell values whose keys repeat this record's key fields; the set is stored and returned
     * by reference, so callers editing it edit this record's collection.
     */
    private Set<ScatterData3D> scatterData3Ds;

    /**
     * No-argument constructor for the persistence framework; compId stays null, so the time
     * getters would fail until setCompId runs.
     */
    public Scatter3D() {
    }

    /**
     * Sets only the key; every numeric field starts at zero and both relations at null.
     */
    public Scatter3D(Scatter3DPK compId) {
        this.compId = compId;
    }

    @Override
    @Id
    public Scatter3DPK getCompId() {
        return compId;
    }

    @Override
    public void setCompId(Scatter3DPK compId) {
        this.compId = compId;
    }

    /** The record's observation date, from its key. */
    @Override
    public int getObservationDate() {
        // Throws NullPointerException when compId is null, because nothing here falls back to a
        // stored value.
        return compId.getObservationDate();
    }

    /** The record's observation time, from its key. */
    @Override
    public int getObservationTime() {
        // Same delegation as the date getter, so date and time always come from the same key
        // object.
        return compId.getObservationTime();
    }

    public short getObservationType() {
        return observationType;
    }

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

    public float getPhiDelta() {
        return phiDelta;
    }

    public void setPhiDelta(float phiDelta) {
        this.phiDelta = phiDelta;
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

    public float getPhiMin() {
        return phiMin;
    }

    public void setPhiMin(float phiMin) {
        this.phiMin = phiMin;
    }

    public float getPhiMax() {
        return phiMax;
    }

    public void setPhiMax(float phiMax) {
        this.phiMax = phiMax;
    }

    public float getDepthMin() {
        return depthMin;
    }

    public void setDepthMin(float depthMin) {
        this.depthMin = depthMin;
    }

    public float getDepthMax() {
        return depthMax;
    }

    public void setDepthMax(float depthMax) {
        this.depthMax = depthMax;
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

    public float getTransducerDepth() {
        return transducerDepth;
    }

    public void setTransducerDepth(float transducerDepth) {
        this.transducerDepth = transducerDepth;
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

    public short getQuality() {
        return quality;
    }

    public void setQuality(short quality) {
        this.quality = quality;
    }

    public ScatterObject3D getScatterObject3D() {
        return scatterObject3D;
    }

    public void setScatterObject3D(ScatterObject3D scatterObject3D) {
        this.scatterObject3D = scatterObject3D;
    }

    /**
     * Returned as stored, possibly null on an object built by either constructor before the
     * persistence framework fills it.
     */
    public Set<ScatterData3D> getScatterData3Ds() {
        return scatterData3Ds;
    }

    public void setScatterData3Ds(Set<ScatterData3D> scatterData3Ds) {
        this.scatterData3Ds = scatterData3Ds;
    }
}
