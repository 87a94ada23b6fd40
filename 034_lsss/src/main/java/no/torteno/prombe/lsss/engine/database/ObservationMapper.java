/*
 * Builds Observation rows and their primary keys from scatter records and ping data, holding no
 * state of its own. Both toPk overloads take nation, platform and survey from the record's
 * composite id. A ScatterObject2D supplies date and time from its own fields, while a Scatter2D
 * supplies them from its id. For a ScatterObject2D, the ping closest in time is looked up and
 * passed, with the key, to the public toObservation, which copies the ping's distance and depth
 * range into the new Observation.
 */
package no.torteno.prombe.lsss.engine.database;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.lsss.database.tables.hibernate.BaseObservationTimeContainer;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.ObservationPK;
import no.torteno.lsss.database.util.ObservationTime;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterObject2D;
import no.torteno.tools.range.DoubleRange;

public final class ObservationMapper
{
    private ObservationMapper()
    {
    }

    static ObservationPK toPk(ScatterObject2D sos)
    {
        return new ObservationPK(sos.getCompId().getNation(), sos.getCompId().getPlatform(), sos.getCompId().getSurvey(),
                sos.getObservationDate(), sos.getObservationTime(), sos.getObservationType());
    }

    static ObservationPK toPk(Scatter2D so)
    {
        return new ObservationPK(so.getCompId().getNation(), so.getCompId().getPlatform(), so.getCompId().getSurvey(),
                so.getCompId().getObservationDate(), so.getCompId().getObservationTime(), so.getObservationType());
    }
    
    public static Observation toObservation(ObservationPK pk, DataFileSet dataSet, Ping value)
    {
        // Altitude is passed as 0 in every case, and both depths stay 0 when the ping reports no
        // depth range.
        float altitude = 0, minDepth = 0, maxDepth = 0;
        DoubleRange minMax = value.getDepthRange();
        if (minMax != null)
        {
            // The range bounds are narrowed from double to float, so precision beyond float's
            // range of digits is lost.
            minDepth = (float) (double) minMax.lower;
            maxDepth = (float) (double) minMax.upper;
        }
        return new Observation(pk, (float) value.getDistance(), minDepth, maxDepth, altitude);
    }   
            
    static Observation toObservation(ScatterObject2D so, DataFileSet dataSet)
    {
        // The cast lets ObservationTime.toMillis read the object's date and time. The ping chosen
        // is the nearest one by time, not an exact match, so an object between two pings gets
        // whichever is closer.
        Ping scatterValue = dataSet.getPing(dataSet.getClosestPingIndex(
                PingMapping.ofTime(ObservationTime.toMillis((BaseObservationTimeContainer) so)), PingMapping.TIME));
        return toObservation(toPk(so), dataSet, scatterValue);
    }
}
