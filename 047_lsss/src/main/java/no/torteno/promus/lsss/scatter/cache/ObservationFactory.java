/*
 * Builds Observation rows for scatter data. pkOf derives an observation key from a scatter row,
 * and createObservation fills the value and position from a data source at a time slot. The two
 * pkOf overloads differ only in where the observation date and time come from: ScatterObject3D
 * holds them directly, while Scatter3D keeps them in its composite id. createFromScatter looks up
 * the time slot for the scatter's observation time in milliseconds and then delegates to the other
 * two methods. Only static methods exist, and the private constructor blocks instances.
 */
package no.torteno.promus.lsss.scatter.cache;

import no.torteno.korona.data.model.DataType;
import no.torteno.korona.data.model.TimeSlot;
import no.torteno.korona.data.source.DataSource;
import no.torteno.lsss.database.tables.hibernate.BaseObservationTimeContainer;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.ObservationPK;
import no.torteno.lsss.database.util.ObservationTimes;
import no.torteno.promus.lsss.database.tables.hibernate.Scatter3D;
import no.torteno.promus.lsss.database.tables.hibernate.ScatterObject3D;
import no.torteno.tools.geo.Projection;

public class ObservationFactory {

    private ObservationFactory() {
    }

    static ObservationPK pkOf(final ScatterObject3D scatter) {
        return new ObservationPK(
                scatter.getCompId().getNation(),
                scatter.getCompId().getPlatform(),
                scatter.getCompId().getSurvey(),
                scatter.getObservationDate(),
                scatter.getObservationTime(),
                scatter.getObservationType());
    }

    static ObservationPK pkOf(final Scatter3D scatter) {
        return new ObservationPK(
                scatter.getCompId().getNation(),
                scatter.getCompId().getPlatform(),
                scatter.getCompId().getSurvey(),
                scatter.getCompId().getObservationDate(),
                scatter.getCompId().getObservationTime(),
                scatter.getObservationType());
    }

    /**
     * Create observation
     *
     * @param pk object id
     * @param data environmental data
     * @param time time of observation
     * @return Observation
     */
    public static Observation createObservation(final ObservationPK pk,
            final DataSource data,
            final TimeSlot time) {
        // Without a projection, both position fields become 0, and depth is always 0. The
        // projection's Y is passed before its X.
        Projection projection = time.getProjection();
        final float depth = 0;
        return new Observation(
                pk,
                (float) data.valueAt(time),
                projection == null ? 0 : (float) projection.getY(),
                projection == null ? 0 : (float) projection.getX(),
                depth);
    }

    /**
     * Create observation
     *
     * @param scatter scatter object
     * @param data environmental data
     * @return Observation
     */
    static Observation createFromScatter(final ScatterObject3D scatter,
            final DataSource data) {
        // The slot is looked up by the scatter's observation time converted to milliseconds, with
        // DataType.DEFAULT as the second argument.
        final TimeSlot time = data.find(
                DataType.of(ObservationTimes.toMillis((BaseObservationTimeContainer) scatter)),
                DataType.DEFAULT);
        return createObservation(pkOf(scatter), data, time);
    }

}
