/*
 * Builds Observation rows and their composite ObservationPK keys from 3D scatter records and
 * pings. Both key builders copy nation, platform and survey from the record's composite id, then
 * add the observation date, time and type. createObservationFromScatter turns a scatter object's
 * observation time into milliseconds and finds the nearest ping on the time mapping. It then
 * passes that ping to createObservation, which takes the ping's distance and position as the row's
 * values. The class only has static methods, and its private constructor blocks instantiation.
 */
package no.torteno.promus.lsss.engine.database;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.ObservationPK;
import no.torteno.lsss.database.util.ObservationTime;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterObject3D;
import no.torteno.tools.geo.GeoPoint;

public final class ObservationFactory {

   private ObservationFactory() {
   }

   static ObservationPK toObservationKey(ScatterObject3D scatterObj) {
      return new ObservationPK(scatterObj.getCompId().getNation(), scatterObj.getCompId().getPlatform(), scatterObj.getCompId().getSurvey(),
              scatterObj.getObservationDate(), scatterObj.getObservationTime(), scatterObj.getObservationType());
   }

   /**
    * Unlike the ScatterObject3D overload, this one reads observation date and time from the
    * composite id, not from the record itself.
    */
   static ObservationPK toObservationKey(Scatter3D scatterVolume) {
      return new ObservationPK(scatterVolume.getCompId().getNation(), scatterVolume.getCompId().getPlatform(), scatterVolume.getCompId().getSurvey(),
              scatterVolume.getCompId().getObservationDate(), scatterVolume.getCompId().getObservationTime(), scatterVolume.getObservationType());
   }

   /**
    * Distance is the ping's position on the DISTANCE mapping, narrowed to float. The point's Y is
    * passed before its X. A ping without a geographic position gives 0 for both, and the last
    * argument is always 0.
    */
   public static Observation createObservation(ObservationPK observationKey, DataFileSet calculator, PingIndex sample) {
      GeoPoint coordinate = sample.getGeographicalPosition();
      return new Observation(observationKey, (float) PingMapping.DISTANCE.positionOf(sample),
              coordinate == null ? 0.f : (float) coordinate.getY(),
              coordinate == null ? 0.f : (float) coordinate.getX(),
              0.f);
   }

   static Observation createObservationFromScatter(ScatterObject3D scatterObj, DataFileSet calculator) {
      // ObservationTime.toMillis gives the scatter object's time in milliseconds, and the closest
      // ping is looked up on the TIME mapping.
      PingIndex summarizedValue = calculator.getClosestPingIndex(PingMapping.ofTime(ObservationTime.toMillis(scatterObj)), PingMapping.TIME);
      return createObservation(toObservationKey(scatterObj), calculator, summarizedValue);
   }
}
