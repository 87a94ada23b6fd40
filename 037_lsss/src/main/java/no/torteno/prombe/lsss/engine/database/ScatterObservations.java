/*
 * Static helpers that turn scatter records into Observation keys and minimal Observation rows.
 * Both createKey overloads read nation, platform and survey from the composite id; they differ in
 * where the observation date and time come from. createObservation finds the ping matching a
 * scatter's time and builds the observation from that ping's position and distance.
 */
package no.torteno.prombe.lsss.engine.database;

import no.torteno.korona.data.index.PingIndex;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingAxis;
import no.torteno.lsss.database.tables.hibernate.BaseObservationTimeContainer;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.ObservationPK;
import no.torteno.lsss.database.util.ObservationTimes;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterObject2D;
import no.torteno.tools.geo.Coordinate;

/**
 * Utilities for translating between observed scatter objects and
 * the concept of a database Observation.
 */
public class ScatterObservations {

    /**
     * Private constructor, because the class has only static members.
     */
    private ScatterObservations() {}

    static ObservationPK createKey(ScatterObject2D item) {
        ObservationPK pk = new ObservationPK(item.getCompId().getNation(), item.getCompId().getPlatform(),
                item.getCompId().getSurvey(), item.getObservationDate(), item.getObservationTime(),
                item.getObservationType());
        return pk;
    }

    /**
     * For Scatter2D, the observation date and time come from the composite id, not from the item's
     * own getters.
     */
    static ObservationPK createKey(Scatter2D item) {
        ObservationPK pk = new ObservationPK(item.getCompId().getNation(), item.getCompId().getPlatform(),
                item.getCompId().getSurvey(), item.getCompId().getObservationDate(), item.getCompId().getObservationTime(),
                item.getObservationType());
        return pk;
    }
    
    public static Observation createObservation(ObservationPK key, PingIndex pInfo, Ping position) {
        // These values stay zero when the ping has no position, and month is always passed as
        // zero.
        float dist = 0;
        float deltaLength = 0;
        float month = 0;
        Coordinate area = position.getPosition();
        if (area != null) {
            // Latitude goes into the third constructor argument and longitude into the fourth.
            dist = (float) area.getLatitude();
            deltaLength = (float) area.getLongitude();
        }
        return new Observation(key, (float) pInfo.getDistance(position),
                dist, deltaLength, month);
    }

    /**
     * Create the minimal representation of an observation supporting writing to
     * a Hibernate Session.
     *
     * @return An observation with minimal metadata.
     */
    static Observation createObservation(ScatterObject2D item, PingIndex pInfo) {
        // The scatter's observation time is looked up on the TIME ping axis to find the ping whose
        // position and distance are used.
        Ping position = pInfo.findPing(
                PingAxis.timeValue(ObservationTimes.getTime((BaseObservationTimeContainer) item)), PingAxis.TIME);
        Observation observation = createObservation(createKey(item), pInfo, position);
        return observation;
    }

}
