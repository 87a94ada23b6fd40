/*
 * Composite key for a scatter record: the four ScatterObject3DPK fields identify the owning
 * object, then observation date, time and scatter-type code pick one record of it. It implements
 * the observation-time contract directly from its own fields, which Scatter3D relies on by
 * delegating to it. Equality and hashing cover all seven fields.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import java.util.Objects;

import no.torteno.lsss.database.tables.hibernate.BaseObservationTimeContainer;
import no.torteno.lsss.database.tables.hibernate.BaseSurveyPK;

/**
 * Key of a 3D scatter record: object, date, time and scatter type.
 */
public class Scatter3DPK extends BaseSurveyPK implements BaseObservationTimeContainer {

    private short nation;
    private short platform;
    private int survey;
    private int object3D;
    private int observationDate;
    private int observationTime;
    /**
     * Holds a SchoolType code; SchoolType.fromCode turns it into a constant and gives null for any
     * code without one.
     */
    private short scatterType3D;

    public Scatter3DPK() {
    }

    /**
     * Argument order is date, time, then scatter type, whereas ScatterData3DPK takes scatter type
     * before the date; date and time are both int, so swapping them still compiles.
     */
    public Scatter3DPK(short nation, short platform, int survey, int object3D, int observationDate, int observationTime, short scatterType3D) {
        this.nation = nation;
        this.platform = platform;
        this.survey = survey;
        this.object3D = object3D;
        this.observationDate = observationDate;
        this.observationTime = observationTime;
        this.scatterType3D = scatterType3D;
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

    public short getScatterType3D() {
        return scatterType3D;
    }

    public void setScatterType3D(short scatterType3D) {
        this.scatterType3D = scatterType3D;
    }

    /**
     * Keys match only when all seven fields match; a key that differs only in scatter type, e.g. 1
     * versus 2, names a different record of the same object at the same time.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Scatter3DPK k && nation == k.nation && platform == k.platform && survey == k.survey && object3D == k.object3D && observationDate == k.observationDate && observationTime == k.observationTime && scatterType3D == k.scatterType3D;
    }

    /**
     * Built from the same seven fields as equals, so a key must not change while it is held in a
     * hashed set such as ScatterObject3D's scatter3Ds.
     */
    @Override
    public int hashCode() {
        return Objects.hash(nation, platform, survey, object3D, observationDate, observationTime, scatterType3D);
    }
}
