/*
 * Stores the position of one school shape, keyed by the same SchoolMorphology3DPK type as the
 * shape itself, so there is at most one position per shape key. It carries its own observation
 * stamp and depth next to the shape's, and links back to the SchoolMorphology3D, which the
 * constructor does not set.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import javax.persistence.Id;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyObject;

/**
 * Where a school shape lies: sailed distance, latitude, longitude and depth of its reference point.
 */
public class SchoolPosition3D extends BaseSurveyObject<SchoolMorphology3DPK> {

    private SchoolMorphology3DPK compId;
    private int observationDate;
    private int observationTime;
    /**
     * Stored as given with no unit or range check; latitude and longitude are not checked against
     * ±90 and ±180 either.
     */
    private float distance;
    private float latitude;
    private float longitude;
    /**
     * Separate from SchoolMorphology3D's depth and bottomDepth; writing one does not change the
     * others.
     */
    private float depth;
    private SchoolMorphology3D schoolMorphology3D;

    public SchoolPosition3D() {
    }

    public SchoolPosition3D(SchoolMorphology3DPK compId, int observationDate, int observationTime, float distance, float latitude, float longitude, float depth) {
        this.compId = compId;
        this.observationDate = observationDate;
        this.observationTime = observationTime;
        this.distance = distance;
        this.latitude = latitude;
        this.longitude = longitude;
        this.depth = depth;
    }

    @Override
    @Id
    public SchoolMorphology3DPK getCompId() {
        return compId;
    }

    @Override
    public void setCompId(SchoolMorphology3DPK compId) {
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

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public float getDepth() {
        return depth;
    }

    public void setDepth(float depth) {
        this.depth = depth;
    }

    public SchoolMorphology3D getSchoolMorphology3D() {
        return schoolMorphology3D;
    }

    /**
     * Only this side of the link is set; the shape's schoolPosition3D must be set too, and nothing
     * checks that the shape's key equals this compId.
     */
    public void setSchoolMorphology3D(SchoolMorphology3D schoolMorphology3D) {
        this.schoolMorphology3D = schoolMorphology3D;
    }
}
