/*
 * Composite primary key of ScatterData2D, made of eleven numeric parts. They are the eight parts
 * that make up Scatter2DPK, in a different order, plus an acoustic category and range and theta
 * indices. equals and hashCode both use all eleven parts. Keys that share the first eight parts
 * therefore stay distinct as long as the category or either index differs.
 */
package no.torteno.prombe.lsss.engine.database.tables.hibernate;

import java.util.Objects;

import no.torteno.lsss.database.tables.hibernate.BaseObservationTimeContainer;
import no.torteno.lsss.database.tables.hibernate.BaseSurveyPK;

public class ScatterData2DPK extends BaseSurveyPK implements BaseObservationTimeContainer {

    /**
     * Same survey, type, object and scatter-type parts as Scatter2DPK. Nothing in this class ties
     * them to an existing Scatter2D row.
     */
    private short nation;
    private short platform;
    private int survey;
    private short type2D;
    private int object2D;
    private short scatterType2D;
    private int observationDate;
    private int observationTime;
    /**
     * These three parts tell apart values that share the first eight parts. The indices are plain
     * ints with no bound check, so negative values are accepted.
     */
    private int acousticCategory;
    private int rangeIndex;
    private int thetaIndex;

    /**
     * No-argument constructor for Hibernate; every part starts at zero.
     */
    public ScatterData2DPK() {
    }

    /**
     * Here scatterType2D comes sixth, before observationDate, while Scatter2DPK takes it last.
     * Argument lists cannot be copied positionally between the two constructors.
     */
    public ScatterData2DPK(short nation, short platform, int survey, short type2D, int object2D, short scatterType2D, int observationDate, int observationTime, int acousticCategory, int rangeIndex, int thetaIndex) {
        this.nation = nation;
        this.platform = platform;
        this.survey = survey;
        this.type2D = type2D;
        this.object2D = object2D;
        this.scatterType2D = scatterType2D;
        this.observationDate = observationDate;
        this.observationTime = observationTime;
        this.acousticCategory = acousticCategory;
        this.rangeIndex = rangeIndex;
        this.thetaIndex = thetaIndex;
    }

    public short getNation() {
        return nation;
    }

    public void setNation(short nation) {
        this.nation = nation;
    }

    public short getPlatform() {
        return platform;
    }

    public void setPlatform(short platform) {
        this.platform = platform;
    }

    public int getSurvey() {
        return survey;
    }

    public void setSurvey(int survey) {
        this.survey = survey;
    }

    public short getType2D() {
        return type2D;
    }

    public void setType2D(short type2D) {
        this.type2D = type2D;
    }

    public int getObject2D() {
        return object2D;
    }

    public void setObject2D(int object2D) {
        this.object2D = object2D;
    }

    public short getScatterType2D() {
        return scatterType2D;
    }

    public void setScatterType2D(short scatterType2D) {
        this.scatterType2D = scatterType2D;
    }

    public int getObservationDate() {
        return observationDate;
    }

    public void setObservationDate(int observationDate) {
        this.observationDate = observationDate;
    }

    public int getObservationTime() {
        return observationTime;
    }

    public void setObservationTime(int observationTime) {
        this.observationTime = observationTime;
    }

    public int getAcousticCategory() {
        return acousticCategory;
    }

    public void setAcousticCategory(int acousticCategory) {
        this.acousticCategory = acousticCategory;
    }

    public int getRangeIndex() {
        return rangeIndex;
    }

    public void setRangeIndex(int rangeIndex) {
        this.rangeIndex = rangeIndex;
    }

    public int getThetaIndex() {
        return thetaIndex;
    }

    public void setThetaIndex(int thetaIndex) {
        this.thetaIndex = thetaIndex;
    }

    /**
     * Prints the parts in field order, which matches the constructor order.
     */
    @Override
    public String toString() {
        return "ScatterData2DPK{"
                + "mNation=" + nation
                + ", mPlatform=" + platform
                + ", mSurvey=" + survey
                + ", mType2D=" + type2D
                + ", mObject2D=" + object2D
                + ", mScatterType2D=" + scatterType2D
                + ", mObservationDate=" + observationDate
                + ", mObservationTime=" + observationTime
                + ", mAcousticCategory=" + acousticCategory
                + ", mRangeIndex=" + rangeIndex
                + ", mThetaIndex=" + thetaIndex
                + '}';
    }

    /**
     * All eleven parts are primitives compared with ==. A ScatterData2DPK never equals a
     * Scatter2DPK, even when their shared parts match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ScatterData2DPK)) {
            return false;
        }
        ScatterData2DPK that = (ScatterData2DPK) o;
        return nation == that.nation
                && platform == that.platform
                && survey == that.survey
                && type2D == that.type2D
                && object2D == that.object2D
                && scatterType2D == that.scatterType2D
                && observationDate == that.observationDate
                && observationTime == that.observationTime
                && acousticCategory == that.acousticCategory
                && rangeIndex == that.rangeIndex
                && thetaIndex == that.thetaIndex;
    }

    /**
     * Hashes the same eleven parts as equals. For example, two keys that differ only in
     * thetaIndex, 3 against 4, are unequal and usually hash apart. Do not change a part while the
     * key sits in a hash-based collection.
     */
    @Override
    public int hashCode() {
        return Objects.hash(nation, platform, survey, type2D, object2D, scatterType2D, observationDate, observationTime, acousticCategory, rangeIndex, thetaIndex);
    }

}
