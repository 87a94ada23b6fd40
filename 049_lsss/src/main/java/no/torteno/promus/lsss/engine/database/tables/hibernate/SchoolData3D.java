/*
 * Holds one set of Sv statistics for a school shape over a frequency range, keyed by
 * SchoolData3DPK and linked to the shape's SchoolMorphology3D. The frequencies and observation
 * stamp are primitives, while the three statistics are Float and can be null when a value is
 * absent. Neither constructor sets the link to the morphology; it must be filled through its
 * setter.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import javax.persistence.Id;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyObject;

/**
 * The Sv of a school shape: frequency range, weight (Sv times volume), mean Sv and its standard deviation.
 */
public class SchoolData3D extends BaseSurveyObject<SchoolData3DPK> {

    private SchoolData3DPK compId;
    private int observationDate;
    private int observationTime;
    /**
     * Nothing here checks that minFrequency is at most maxFrequency; whatever the caller passes is
     * stored.
     */
    private int minFrequency;
    private int maxFrequency;
    /**
     * Boxed, unlike the int fields: auto-unboxing it into a float throws NullPointerException when
     * it is null, and the same holds for meanSv and stdDevSv.
     */
    private Float weight;
    private Float meanSv;
    private Float stdDevSv;
    private SchoolMorphology3D schoolMorphology3D;

    public SchoolData3D() {
    }

    public SchoolData3D(SchoolData3DPK compId, int observationDate, int observationTime, int minFrequency, int maxFrequency, Float weight, Float meanSv, Float stdDevSv) {
        this.compId = compId;
        this.observationDate = observationDate;
        this.observationTime = observationTime;
        this.minFrequency = minFrequency;
        this.maxFrequency = maxFrequency;
        this.weight = weight;
        this.meanSv = meanSv;
        this.stdDevSv = stdDevSv;
    }

    @Override
    @Id
    public SchoolData3DPK getCompId() {
        return compId;
    }

    @Override
    public void setCompId(SchoolData3DPK compId) {
        this.compId = compId;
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

    public int getMinFrequency() {
        return minFrequency;
    }

    public void setMinFrequency(int minFrequency) {
        this.minFrequency = minFrequency;
    }

    public int getMaxFrequency() {
        return maxFrequency;
    }

    public void setMaxFrequency(int maxFrequency) {
        this.maxFrequency = maxFrequency;
    }

    public Float getWeight() {
        return weight;
    }

    public void setWeight(Float weight) {
        this.weight = weight;
    }

    public Float getMeanSv() {
        return meanSv;
    }

    public void setMeanSv(Float meanSv) {
        this.meanSv = meanSv;
    }

    public Float getStdDevSv() {
        return stdDevSv;
    }

    public void setStdDevSv(Float stdDevSv) {
        this.stdDevSv = stdDevSv;
    }

    public SchoolMorphology3D getSchoolMorphology3D() {
        return schoolMorphology3D;
    }

    /**
     * Sets only this side; the morphology's own set of SchoolData3D is not updated, so both must
     * be set to keep them in step.
     */
    public void setSchoolMorphology3D(SchoolMorphology3D schoolMorphology3D) {
        this.schoolMorphology3D = schoolMorphology3D;
    }
}
