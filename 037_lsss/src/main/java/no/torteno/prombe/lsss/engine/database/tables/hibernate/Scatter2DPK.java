/*
 * Composite primary key of Scatter2D, made of eight numeric parts. They are the survey identity
 * (nation, platform, survey), the 2D type and object, the observation date and time as ints, and
 * the scatter type code. Equality and hash both use all eight parts, so two keys match only when
 * every part matches. PrombeReportSource's queries select rows by the first three.
 */
package no.torteno.prombe.lsss.engine.database.tables.hibernate;

import java.util.Objects;

import no.torteno.lsss.database.tables.hibernate.BaseObservationTimeContainer;
import no.torteno.lsss.database.tables.hibernate.BaseSurveyPK;

public class Scatter2DPK extends BaseSurveyPK implements BaseObservationTimeContainer {

    private short nation;
    private short platform;
    private int survey;
    private short type2D;
    private int object2D;
    private int observationDate;
    private int observationTime;
    private short scatterType2D;

    /**
     * No-argument constructor for Hibernate; every part starts at zero.
     */
    public Scatter2DPK() {
    }

    /**
     * Here scatterType2D comes last, while ScatterData2DPK's constructor takes it before the
     * observation date. Argument lists therefore cannot be copied positionally from one
     * constructor to the other.
     */
    public Scatter2DPK(short nation, short platform, int survey, short type2D, int object2D, int observationDate, int observationTime, short scatterType2D) {
        this.nation = nation;
        this.platform = platform;
        this.survey = survey;
        this.type2D = type2D;
        this.object2D = object2D;
        this.observationDate = observationDate;
        this.observationTime = observationTime;
        this.scatterType2D = scatterType2D;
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

    /**
     * Short code of the scatter type, kept separately from Scatter2D's ScatterType2D reference.
     */
    public short getScatterType2D() {
        return scatterType2D;
    }

    public void setScatterType2D(short scatterType2D) {
        this.scatterType2D = scatterType2D;
    }

    @Override
    public String toString() {
        return "Scatter2DPK{"
                + "mNation=" + nation
                + ", mPlatform=" + platform
                + ", mSurvey=" + survey
                + ", mType2D=" + type2D
                + ", mObject2D=" + object2D
                + ", mObservationDate=" + observationDate
                + ", mObservationTime=" + observationTime
                + ", mScatterType2D=" + scatterType2D
                + '}';
    }

    /**
     * Compares the eight primitive parts with ==. A key is never equal to an object of another
     * class, including a ScatterData2DPK with the same leading values.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Scatter2DPK)) {
            return false;
        }
        Scatter2DPK that = (Scatter2DPK) o;
        return nation == that.nation
                && platform == that.platform
                && survey == that.survey
                && type2D == that.type2D
                && object2D == that.object2D
                && observationDate == that.observationDate
                && observationTime == that.observationTime
                && scatterType2D == that.scatterType2D;
    }

    /**
     * Boxes the same eight parts, which keeps it consistent with equals. Because every part is
     * settable, a key must not be changed while it sits in a hash-based collection.
     */
    @Override
    public int hashCode() {
        return Objects.hash(nation, platform, survey, type2D, object2D, observationDate, observationTime, scatterType2D);
    }

}
