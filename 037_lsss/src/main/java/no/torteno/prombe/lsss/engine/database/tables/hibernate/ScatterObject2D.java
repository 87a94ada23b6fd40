/*
 * Hibernate entity for one 2D scatter object, keyed by a ScatterObject2DPK. It holds the object's
 * observation date, time, type and duration, plus references to an Observation, a Type2D and a set
 * of Scatter2D rows. The copy constructor, equals, hashCode and toString all work only on the key
 * and the four scalar fields. The three references therefore never influence comparison and are
 * not carried into copies.
 */
package no.torteno.prombe.lsss.engine.database.tables.hibernate;

import java.util.Objects;
import java.util.Set;

import javax.persistence.Id;

import no.torteno.lsss.database.tables.hibernate.BaseObservationTimeContainer;
import no.torteno.lsss.database.tables.hibernate.BaseSurveyObject;
import no.torteno.lsss.database.tables.hibernate.Observation;

import org.jetbrains.annotations.Nullable;

public class ScatterObject2D extends BaseSurveyObject<ScatterObject2DPK> implements BaseObservationTimeContainer {

    private ScatterObject2DPK compId;

    /**
     * Date and time are stored here as their own columns and are set independently of the key.
     */
    private int observationDate;
    private int observationTime;
    private short observationType;
    private int duration;

    private Observation observation;
    /**
     * May be null: the full constructor accepts null and the other constructors leave it unset.
     * Callers must check before iterating.
     */
    private Set<Scatter2D> scatter2Ds;
    private Type2D type2D;

    public ScatterObject2D() {
    }

    /**
     * Stores the given set reference as is, so later changes made to that set through other
     * references show up here.
     */
    public ScatterObject2D(ScatterObject2DPK compId, int observationDate, int observationTime, short observationType, int duration, @Nullable Observation observation, @Nullable Set<Scatter2D> scatter2Ds, @Nullable Type2D type2D) {
        this.compId = compId;
        this.observationDate = observationDate;
        this.observationTime = observationTime;
        this.observationType = observationType;
        this.duration = duration;
        this.observation = observation;
        this.scatter2Ds = scatter2Ds;
        this.type2D = type2D;
    }

    /**
     * Copies only the key reference and the four scalars, and observation, scatter2Ds and type2D
     * stay null. The copy shares the same key object, so mutating that key affects both instances.
     */
    public ScatterObject2D(ScatterObject2D source) {
        compId = source.getCompId();
        observationDate = source.getObservationDate();
        observationTime = source.getObservationTime();
        observationType = source.getObservationType();
        duration = source.getDuration();
    }

    @Override
    @Id
    public ScatterObject2DPK getCompId() {
        return compId;
    }

    @Override
    public void setCompId(ScatterObject2DPK compId) {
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

    public Set<Scatter2D> getScatter2Ds() {
        return scatter2Ds;
    }

    public void setScatter2Ds(Set<Scatter2D> scatter2Ds) {
        this.scatter2Ds = scatter2Ds;
    }

    public Type2D getType2D() {
        return type2D;
    }

    public void setType2D(Type2D type2D) {
        this.type2D = type2D;
    }

    @Override
    public String toString() {
        return "ScatterObject2D{"
                + "mCompId=" + compId
                + ", mObservationDate=" + observationDate
                + ", mObservationTime=" + observationTime
                + ", mObservationType=" + observationType
                + ", mDuration=" + duration
                + '}';
    }

    /**
     * Equality is decided by the key and the four scalars. An instance and its copy-constructed
     * twin are equal even though the copy lacks the references.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ScatterObject2D)) {
            return false;
        }
        ScatterObject2D that = (ScatterObject2D) o;
        return observationDate == that.observationDate
                && observationTime == that.observationTime
                && observationType == that.observationType
                && duration == that.duration
                && Objects.equals(compId, that.compId);
    }

    /**
     * Hashes the same five values as equals, so equal instances always produce the same hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(compId, observationDate, observationTime, observationType, duration);
    }

}
