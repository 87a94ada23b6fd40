package no.torteno.promus.lsss.engine.database;

import no.torteno.korona.data.sample.Axis;
import no.torteno.korona.data.sample.Sample;
import no.torteno.korona.data.source.SampleSource;
import no.torteno.lsss.database.time.ObservationTimes;
import no.torteno.lsss.database.tables.hibernate.BaseObservationTimeContainer;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.ObservationPK;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterObject3D;
import no.torteno.tools.geo.Position;

/**
 * Methods that create table entries related to school objects.
 */
public final class ObservationFactory {

    /**
     * Holds static methods only and is never instantiated.
     */
    private ObservationFactory() {
    }

    /**
     * Date and time come from the object's own fields here, and from the composite ID for
     * Scatter3D. Both give the key that deleteUnusedObservations matches scatter objects against.
     */
    static ObservationPK toObservationPK(ScatterObject3D object) {
        return new ObservationPK(
                object.getCompId().getNation(),
                object.getCompId().getPlatform(),
                object.getCompId().getSurvey(),
                object.getObservationDate(),
                object.getObservationTime(),
                object.getObservationType()
        );
    }

    static ObservationPK toObservationPK(Scatter3D object) {
        return new ObservationPK(
                object.getCompId().getNation(),
                object.getCompId().getPlatform(),
                object.getCompId().getSurvey(),
                object.getCompId().getObservationDate(),
                object.getCompId().getObservationTime(),
                object.getObservationType()
        );
    }

    /**
     * Creates an Observation associated with the specified sample.
     *
     * @param id primary key
     * @param source the sample source
     * @param school the sample
     * @return an Observation instance
     */
    public static Observation createObservation(ObservationPK id, SampleSource source, Sample school) {
        // Depth is always stored as 0. A sample without a position is stored at latitude 0 and
        // longitude 0.
        float depth = 0F;
        Position position = school.getPosition();
        return new Observation(id,
                (float) source.valueOf(school),
                position != null ? (float) position.getLatitude() : 0F,
                position != null ? (float) position.getLongitude() : 0F,
                depth);
    }

    /**
     * Creates an Observation associated with the sample at the time of the
     * specified object.
     *
     * @param object the scatter object
     * @param source the sample source
     * @return an Observation instance
     */
    static Observation createObservation(ScatterObject3D object, SampleSource source) {
        // Finds the sample on the time axis at the object's observation time.
        Sample school = source.find(Axis.position(ObservationTimes.getTime((BaseObservationTimeContainer) object)), Axis.TIME);
        return createObservation(toObservationPK(object), source, school);
    }

}
