// Stand-in for the desktop host database's observation table: where and when data was stored (sailed distance, depths).
package no.torteno.lsss.database.tables.hibernate;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
public class Observation extends BaseSurveyObject<ObservationPK> {
    private ObservationPK compId;
    private float distance;
    private float minDepth;
    private float maxDepth;
    private float altitude;

    public Observation() {
    }

    public Observation(ObservationPK compId, float distance, float minDepth, float maxDepth, float altitude) {
        this.compId = compId;
        this.distance = distance;
        this.minDepth = minDepth;
        this.maxDepth = maxDepth;
        this.altitude = altitude;
    }

    @Override
    @EmbeddedId
    public ObservationPK getCompId() {
        return compId;
    }

    @Override
    public void setCompId(ObservationPK compId) {
        this.compId = compId;
    }

    /**
     * Sailed distance in nautical miles.
     */
    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getMinDepth() {
        return minDepth;
    }

    public void setMinDepth(float minDepth) {
        this.minDepth = minDepth;
    }

    public float getMaxDepth() {
        return maxDepth;
    }

    /**
     * The promus plug-in stores an observation's latitude and longitude (degrees) in the columns the prombe
     * plug-in stores its depth range in.
     */
    @Transient
    public float getLatitude() {
        return minDepth;
    }

    @Transient
    public float getLongitude() {
        return maxDepth;
    }

    public void setMaxDepth(float maxDepth) {
        this.maxDepth = maxDepth;
    }

    public float getAltitude() {
        return altitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }
}
