/*
 * Persistent 3D scatter object that ties a survey observation to its scatter records, a single
 * detection row, and sets of categories and morphologies. Unlike Scatter3D, it stores its own
 * observation date and time fields rather than reading them from its key, which holds only survey
 * and object number. Relations are plain fields returned and replaced by reference, and nothing
 * here keeps the child records' back-references or key fields in step with this object.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import java.util.Set;

import javax.persistence.Id;

import no.torteno.lsss.database.tables.hibernate.BaseObservationTimeContainer;
import no.torteno.lsss.database.tables.hibernate.BaseSurveyObject;
import no.torteno.lsss.database.tables.hibernate.Observation;

/**
 * A 3D scatter object of a survey (a school), with its observation, scatter records, detection, shapes and categories.
 */
public class ScatterObject3D extends BaseSurveyObject<ScatterObject3DPK> implements BaseObservationTimeContainer {

    private ScatterObject3DPK compId;
    /**
     * Stored here because ScatterObject3DPK carries no date or time; nothing compares them with
     * the Observation below or with the child records' keys.
     */
    private int observationDate;
    private int observationTime;
    private short observationType;
    private int duration;
    /**
     * Linked observation, assigned as given and possibly null.
     */
    private Observation observation;
    /**
     * Child records whose Scatter3DPK keys must start with this object's four key fields; it is a
     * hashed set, so their keys should not change while held in it.
     */
    private Set<Scatter3D> scatter3Ds;
    /**
     * A single detection per object, unlike the set-valued relations around it.
     */
    private SchoolDetect3D schoolDetect3D;
    private Set<SchoolCategory3D> schoolCategory3Ds;
    /**
     * The only relation the full constructor does not take, so it stays null until
     * setSchoolMorphology3Ds is called or the persistence framework fills it.
     */
    private Set<SchoolMorphology3D> schoolMorphology3Ds;

    /**
     * No-argument constructor for the persistence framework; key, relations and time fields start
     * null or zero.
     */
    public ScatterObject3D() {
    }

    /**
     * Stores every argument by reference, so later changes to the passed sets show through this
     * object.
     */
    public ScatterObject3D(ScatterObject3DPK compId, int observationDate, int observationTime, short observationType, int duration, Observation observation, Set<Scatter3D> scatter3Ds, SchoolDetect3D schoolDetect3D, Set<SchoolCategory3D> schoolCategory3Ds) {
        this.compId = compId;
        this.observationDate = observationDate;
        this.observationTime = observationTime;
        this.observationType = observationType;
        this.duration = duration;
        this.observation = observation;
        this.scatter3Ds = scatter3Ds;
        this.schoolDetect3D = schoolDetect3D;
        this.schoolCategory3Ds = schoolCategory3Ds;
    }

    @Override
    @Id
    public ScatterObject3DPK getCompId() {
        return compId;
    }

    @Override
    public void setCompId(ScatterObject3DPK compId) {
        this.compId = compId;
    }

    /**
     * Returns the stored field, so the value depends on what the constructor or setter was given,
     * not on the key.
     */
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

    public Observation getObservation() {
        return observation;
    }

    public void setObservation(Observation observation) {
        this.observation = observation;
    }

    public Set<Scatter3D> getScatter3Ds() {
        return scatter3Ds;
    }

    public void setScatter3Ds(Set<Scatter3D> scatter3Ds) {
        this.scatter3Ds = scatter3Ds;
    }

    public SchoolDetect3D getSchoolDetect3D() {
        return schoolDetect3D;
    }

    public void setSchoolDetect3D(SchoolDetect3D schoolDetect3D) {
        this.schoolDetect3D = schoolDetect3D;
    }

    public Set<SchoolCategory3D> getSchoolCategory3Ds() {
        return schoolCategory3Ds;
    }

    public void setSchoolCategory3Ds(Set<SchoolCategory3D> schoolCategory3Ds) {
        this.schoolCategory3Ds = schoolCategory3Ds;
    }

    public Set<SchoolMorphology3D> getSchoolMorphology3Ds() {
        return schoolMorphology3Ds;
    }

    public void setSchoolMorphology3Ds(Set<SchoolMorphology3D> schoolMorphology3Ds) {
        this.schoolMorphology3Ds = schoolMorphology3Ds;
    }
}
