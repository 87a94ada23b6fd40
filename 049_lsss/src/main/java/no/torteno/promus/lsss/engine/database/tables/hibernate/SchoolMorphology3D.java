/*
 * Holds the geometry of one stored school shape, keyed by SchoolMorphology3DPK, and sits at the
 * middle of the 3D school graph. It points to the scatter object, the shape kind, one position and
 * a set of Sv data rows, while SchoolData3D and SchoolPosition3D each point back to it. Every link
 * is a plain field with no syncing, so the caller must set both sides of a link.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import java.util.Set;

import javax.persistence.Id;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyObject;
import no.torteno.lsss.database.tables.hibernate.Observation;

/**
 * The shape of a school or of one of its pings: box, volume, surface, elongation, distances, holes and nuclei.
 */
public class SchoolMorphology3D extends BaseSurveyObject<SchoolMorphology3DPK> {

    private SchoolMorphology3DPK compId;
    /**
     * observationDate and observationTime are also stored in SchoolData3D and SchoolPosition3D;
     * nothing here keeps the copies equal.
     */
    private int observationDate;
    private int observationTime;
    private int referenceSystem;
    /**
     * Separate from bottomDepth and from the depth in SchoolPosition3D; each is set on its own.
     */
    private float depth;
    private float verticalExtension;
    private float verticalCenter;
    private float horizontal1Extension;
    private float horizontal1Center;
    private float horizontal2Extension;
    /**
     * Declared between horizontal2Extension and horizontal2Center, and the full constructor takes
     * it in that same slot; since all three are float, a caller who passes the second axis as
     * extension then centre puts the centre into realVolume with no compile error.
     */
    private float realVolume;
    private float horizontal2Center;
    /**
     * heading, pitch and roll are plain floats with no range check; this code fixes no unit for
     * them.
     */
    private float heading;
    private float pitch;
    private float roll;
    /**
     * boxSurface and boxVolume are stored apart from realVolume; nothing here derives one from
     * another.
     */
    private float boxSurface;
    private float boxVolume;
    private float packingDensity;
    private float equivalentDiameter;
    private float maxElongation;
    private float minElongation;
    /**
     * noseEdge and closed are shorts, not booleans, so any value from -32768 to 32767 is accepted.
     */
    private short noseEdge;
    private short closed;
    private float bottomDistance;
    private float surfaceDistance;
    private float bottomDepth;
    /**
     * Kept by hand as an int; it is not computed from any collection here.
     */
    private int categoryCount;
    /**
     * holeCount and nucleusCount are shorts, so values above 32767 cannot be held; a cast from int
     * wraps, e.g. 40000 becomes -25536.
     */
    private short holeCount;
    private short nucleusCount;
    private Observation observation;
    /**
     * Null after the no-argument constructor; the full constructor and the setter keep the
     * caller's set object itself, so later changes to that set show here.
     */
    private Set<SchoolData3D> schoolData3D;
    private SchoolPosition3D schoolPosition3D;
    private ScatterObject3D scatterObject3D;
    private SchoolObjectType3D schoolObjectType3D;

    /**
     * Leaves every primitive at zero and every reference null, for JPA to fill through the
     * setters.
     */
    public SchoolMorphology3D() {
    }

    /**
     * Takes 34 values by position, many of them adjacent floats, so a swapped pair compiles and is
     * stored silently; unlike the SchoolData3D and SchoolPosition3D constructors, this one also
     * takes the linked objects.
     */
    public SchoolMorphology3D(SchoolMorphology3DPK compId, int observationDate, int observationTime, int referenceSystem, float depth, float verticalExtension, float verticalCenter, float horizontal1Extension, float horizontal1Center, float horizontal2Extension, float realVolume, float horizontal2Center, float heading, float pitch, float roll, float boxSurface, float boxVolume, float packingDensity, float equivalentDiameter, float maxElongation, float minElongation, short noseEdge, short closed, float bottomDistance, float surfaceDistance, float bottomDepth, int categoryCount, short holeCount, short nucleusCount, Observation observation, Set<SchoolData3D> schoolData3D, SchoolPosition3D schoolPosition3D, ScatterObject3D scatterObject3D, SchoolObjectType3D schoolObjectType3D) {
        this.compId = compId;
        this.observationDate = observationDate;
        this.observationTime = observationTime;
        this.referenceSystem = referenceSystem;
        this.depth = depth;
        this.verticalExtension = verticalExtension;
        this.verticalCenter = verticalCenter;
        this.horizontal1Extension = horizontal1Extension;
        this.horizontal1Center = horizontal1Center;
        this.horizontal2Extension = horizontal2Extension;
        this.realVolume = realVolume;
        this.horizontal2Center = horizontal2Center;
        this.heading = heading;
        this.pitch = pitch;
        this.roll = roll;
        this.boxSurface = boxSurface;
        this.boxVolume = boxVolume;
        this.packingDensity = packingDensity;
        this.equivalentDiameter = equivalentDiameter;
        this.maxElongation = maxElongation;
        this.minElongation = minElongation;
        this.noseEdge = noseEdge;
        this.closed = closed;
        this.bottomDistance = bottomDistance;
        this.surfaceDistance = surfaceDistance;
        this.bottomDepth = bottomDepth;
        this.categoryCount = categoryCount;
        this.holeCount = holeCount;
        this.nucleusCount = nucleusCount;
        this.observation = observation;
        this.schoolData3D = schoolData3D;
        this.schoolPosition3D = schoolPosition3D;
        this.scatterObject3D = scatterObject3D;
        this.schoolObjectType3D = schoolObjectType3D;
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

    public int getReferenceSystem() {
        return referenceSystem;
    }

    public void setReferenceSystem(int referenceSystem) {
        this.referenceSystem = referenceSystem;
    }

    public float getDepth() {
        return depth;
    }

    public void setDepth(float depth) {
        this.depth = depth;
    }

    public float getVerticalExtension() {
        return verticalExtension;
    }

    public void setVerticalExtension(float verticalExtension) {
        this.verticalExtension = verticalExtension;
    }

    public float getVerticalCenter() {
        return verticalCenter;
    }

    public void setVerticalCenter(float verticalCenter) {
        this.verticalCenter = verticalCenter;
    }

    public float getHorizontal1Extension() {
        return horizontal1Extension;
    }

    public void setHorizontal1Extension(float horizontal1Extension) {
        this.horizontal1Extension = horizontal1Extension;
    }

    public float getHorizontal1Center() {
        return horizontal1Center;
    }

    public void setHorizontal1Center(float horizontal1Center) {
        this.horizontal1Center = horizontal1Center;
    }

    public float getHorizontal2Extension() {
        return horizontal2Extension;
    }

    public void setHorizontal2Extension(float horizontal2Extension) {
        this.horizontal2Extension = horizontal2Extension;
    }

    public float getRealVolume() {
        return realVolume;
    }

    public void setRealVolume(float realVolume) {
        this.realVolume = realVolume;
    }

    public float getHorizontal2Center() {
        return horizontal2Center;
    }

    public void setHorizontal2Center(float horizontal2Center) {
        this.horizontal2Center = horizontal2Center;
    }

    public float getHeading() {
        return heading;
    }

    public void setHeading(float heading) {
        this.heading = heading;
    }

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public float getRoll() {
        return roll;
    }

    public void setRoll(float roll) {
        this.roll = roll;
    }

    public float getBoxSurface() {
        return boxSurface;
    }

    public void setBoxSurface(float boxSurface) {
        this.boxSurface = boxSurface;
    }

    public float getBoxVolume() {
        return boxVolume;
    }

    public void setBoxVolume(float boxVolume) {
        this.boxVolume = boxVolume;
    }

    public float getPackingDensity() {
        return packingDensity;
    }

    public void setPackingDensity(float packingDensity) {
        this.packingDensity = packingDensity;
    }

    public float getEquivalentDiameter() {
        return equivalentDiameter;
    }

    public void setEquivalentDiameter(float equivalentDiameter) {
        this.equivalentDiameter = equivalentDiameter;
    }

    public float getMaxElongation() {
        return maxElongation;
    }

    public void setMaxElongation(float maxElongation) {
        this.maxElongation = maxElongation;
    }

    public float getMinElongation() {
        return minElongation;
    }

    public void setMinElongation(float minElongation) {
        this.minElongation = minElongation;
    }

    public short getNoseEdge() {
        return noseEdge;
    }

    public void setNoseEdge(short noseEdge) {
        this.noseEdge = noseEdge;
    }

    public short getClosed() {
        return closed;
    }

    public void setClosed(short closed) {
        this.closed = closed;
    }

    public float getBottomDistance() {
        return bottomDistance;
    }

    public void setBottomDistance(float bottomDistance) {
        this.bottomDistance = bottomDistance;
    }

    public float getSurfaceDistance() {
        return surfaceDistance;
    }

    public void setSurfaceDistance(float surfaceDistance) {
        this.surfaceDistance = surfaceDistance;
    }

    public float getBottomDepth() {
        return bottomDepth;
    }

    public void setBottomDepth(float bottomDepth) {
        this.bottomDepth = bottomDepth;
    }

    public int getCategoryCount() {
        return categoryCount;
    }

    public void setCategoryCount(int categoryCount) {
        this.categoryCount = categoryCount;
    }

    public short getHoleCount() {
        return holeCount;
    }

    public void setHoleCount(short holeCount) {
        this.holeCount = holeCount;
    }

    public short getNucleusCount() {
        return nucleusCount;
    }

    public void setNucleusCount(short nucleusCount) {
        this.nucleusCount = nucleusCount;
    }

    public Observation getObservation() {
        return observation;
    }

    public void setObservation(Observation observation) {
        this.observation = observation;
    }

    public Set<SchoolData3D> getSchoolData3D() {
        return schoolData3D;
    }

    /**
     * Replaces the whole set reference; each SchoolData3D's own morphology link is not touched, so
     * set it too when adding rows.
     */
    public void setSchoolData3D(Set<SchoolData3D> schoolData3D) {
        this.schoolData3D = schoolData3D;
    }

    public SchoolPosition3D getSchoolPosition3D() {
        return schoolPosition3D;
    }

    /**
     * Sets only this side; the position's schoolMorphology3D must be set separately for the link
     * to hold both ways.
     */
    public void setSchoolPosition3D(SchoolPosition3D schoolPosition3D) {
        this.schoolPosition3D = schoolPosition3D;
    }

    public ScatterObject3D getScatterObject3D() {
        return scatterObject3D;
    }

    public void setScatterObject3D(ScatterObject3D scatterObject3D) {
        this.scatterObject3D = scatterObject3D;
    }

    public SchoolObjectType3D getSchoolObjectType3D() {
        return schoolObjectType3D;
    }

    /**
     * The shape kind is held both here as an object and as the short schoolObjectType3D inside
     * compId; setting one leaves the other unchanged.
     */
    public void setSchoolObjectType3D(SchoolObjectType3D schoolObjectType3D) {
        this.schoolObjectType3D = schoolObjectType3D;
    }
}
