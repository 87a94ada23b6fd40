/*
 * Composite key for one cell value: the first seven fields repeat a Scatter3DPK, with scatter type
 * placed before date and time, and frequency, acoustic category and three grid indices pick the
 * cell within that record. The date and time fields meet the observation-time contract directly.
 * Equality and hashing cover all twelve fields, so two values differing in any one of them are
 * separate rows.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import java.util.Objects;

import no.torteno.lsss.database.tables.hibernate.BaseObservationTimeContainer;
import no.torteno.lsss.database.tables.hibernate.BaseSurveyPK;

/**
 * Key of a 3D scatter value: the scatter record, frequency, acoustic category and grid cell (range, theta, phi).
 */
public class ScatterData3DPK extends BaseSurveyPK implements BaseObservationTimeContainer {

    /**
     * These seven fields must equal the parent Scatter3D's key fields for the cell to belong to
     * that record; no code here checks that.
     */
    private short nation;
    private short platform;
    private int survey;
    private int object3D;
    private short scatterType3D;
    private int observationDate;
    private int observationTime;
    /**
     * Frequency and acoustic category split one record's cells further, so the same grid cell can
     * hold several values, one per frequency and category pair.
     */
    private int frequency;
    private int acousticCategory;
    /**
     * Indices along the range, theta and phi axes of the parent record's grid; no bounds are
     * checked against that record's min, max or step values.
     */
    private int rangeIndex;
    private int thetaIndex;
    private int phiIndex;

    public ScatterData3DPK() {
    }

    /**
     * Twelve positional parameters, nine of them int: frequency, category and the three indices
     * can be swapped by mistake without a compile error, and only the two shorts and scatterType3D
     * differ in type.
     */
    public ScatterData3DPK(short nation, short platform, int survey, int object3D, short scatterType3D, int observationDate, int observationTime, int frequency, int acousticCategory, int rangeIndex, int thetaIndex, int phiIndex) {
        this.nation = nation;
        this.platform = platform;
        this.survey = survey;
        this.object3D = object3D;
        this.scatterType3D = scatterType3D;
        this.observationDate = observationDate;
        this.observationTime = observationTime;
        this.frequency = frequency;
        this.acousticCategory = acousticCategory;
        this.rangeIndex = rangeIndex;
        this.thetaIndex = thetaIndex;
        this.phiIndex = phiIndex;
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

    public int getObject3D() {
        return object3D;
    }

    public void setObject3D(int object3D) {
        this.object3D = object3D;
    }

    public short getScatterType3D() {
        return scatterType3D;
    }

    public void setScatterType3D(short scatterType3D) {
        this.scatterType3D = scatterType3D;
    }

    @Override
    public int getObservationDate() {
        return observationDate;
    }

    public void setObservationDate(int observationDate) {
        this.observationDate = observationDate;
    }

    @Override
    public int getObservationTime() {
        return observationTime;
    }

    public void setObservationTime(int observationTime) {
        this.observationTime = observationTime;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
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

    public int getPhiIndex() {
        return phiIndex;
    }

    public void setPhiIndex(int phiIndex) {
        this.phiIndex = phiIndex;
    }

    /**
     * Compares all twelve fields; for example, two keys equal in everything but phiIndex 3 versus
     * 4 are distinct cells.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ScatterData3DPK k && nation == k.nation && platform == k.platform && survey == k.survey && object3D == k.object3D && scatterType3D == k.scatterType3D && observationDate == k.observationDate && observationTime == k.observationTime && frequency == k.frequency && acousticCategory == k.acousticCategory && rangeIndex == k.rangeIndex && thetaIndex == k.thetaIndex && phiIndex == k.phiIndex;
    }

    /**
     * Objects.hash boxes all twelve values into a varargs array on every call, and matches equals
     * field for field so equal keys hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(nation, platform, survey, object3D, scatterType3D, observationDate, observationTime, frequency, acousticCategory, rangeIndex, thetaIndex, phiIndex);
    }
}
