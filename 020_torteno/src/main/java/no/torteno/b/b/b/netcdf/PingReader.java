/*
 * Builds a Ping from one beam sample of a NetCDF beam group. It reads the beam data, derives the
 * angle layout from the first two beam directions, runs the conversion equation the group names,
 * and wraps the image with position, speed, heading and time. The swapped flag decides both which
 * edge beam sets the origin and the row order of the converted image, so the two stay in step.
 */
package no.torteno.b.b.b.netcdf;

import no.torteno.korona.data.DataException;
import no.torteno.profos.model.AngleRange;
import no.torteno.profos.model.EchoType;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.PingLoader;
import no.torteno.profos.model.ShipPosition;
import no.torteno.profos.model.SonarImage;
import no.torteno.tools.MathUtils;
import no.torteno.tools.math.geometry.Vector3;

final class PingReader {
   private PingReader() {
   }

   static Ping readPing(BeamSample ping, PingLoader loader, EchoType beamType) {
      Beam group = ping.getBeam();
      NcFileReader reader = group.getReader();
      int sampleCount = group.getSampleCount();
      // Only angles[0] and angles[1] are read, so the group must have at least two beam directions
      // or the array access throws.
      BeamData geometry = reader.createBeamData(ping);
      Vector3[] angles = geometry.directions;
      Vector3 firstAngle = angles[0];
      Vector3 lastAngle = angles[1];
      // Swapped when the second angle is less than 180 degrees ahead of the first after
      // normalizeDegrees. This chooses the edge beam for the origin and is passed to the
      // converters.
      boolean swapped = MathUtils.normalizeAngle(Geometry.angle(lastAngle) - Geometry.angle(firstAngle)) < 180.0;
      int sampleAzimuth;
      float originAngle;
      AngleRange range;
      // Horizontal: the sweep is beam spacing times sample count. For example, 1.0 degree × 360
      // samples gives 360.
      if (group.isHorizontal()) {
         sampleAzimuth = 0;
         double angle = Geometry.spacing(angles[0], angles[1]);
         // The origin sits half a spacing before the edge beam: the first one, or the last one
         // when swapped.
         originAngle = (float)MathUtils.normalizeAngle(-Geometry.angle(angles[!swapped ? 0 : angles.length - 1]) - angle / 2.0);
         // For example, a spacing of 1.00002 degrees over 360 samples gives 360.0072, which is
         // within 0.01 of a turn and becomes exactly 360. A total of 359.964 would stay as it is.
         double totalRange = angle * (double)sampleCount;
         // Snap a near-full circle to exactly one turn.
         if (Math.abs(Math.abs(totalRange) - 360.0) < 0.01) {
            totalRange = totalRange < 0.0 ? -360.0 : 360.0;
         }

         range = new AngleRange(0.0, totalRange);
      } else {
         // Vertical: the origin is the first beam and the range runs opposite to the angle
         // difference.
         sampleAzimuth = 2;
         double angle = Geometry.difference(angles[0], angles[1]);
         originAngle = (float)MathUtils.normalizeAngle(-Geometry.angle(angles[0]));
         // For example, an elevation step of 2 degrees from beam 0 to beam 1 over 10 samples gives
         // a range of 0 to -20.
         range = new AngleRange(0.0, -angle * (double)sampleCount);
      }

      float beamAngle = (float)Geometry.value(firstAngle);
      float meanRange = Geometry.mean(geometry.frequencyStart, geometry.frequencyStop);
      float soundSpeed = reader.getEnvironment().soundSpeed;
      BeamConfig beamConfig = new BeamConfig(sampleAzimuth, originAngle, beamAngle, soundSpeed, meanRange);
      ShipPosition planePosition = new ShipPosition(geometry.position, geometry.speedGround, geometry.heading);
      SonarImage imageData;
      switch(group.getConversionEquationType()) {
      case "type_1":
         imageData = ConversionType1.convert(beamType, geometry, swapped);
         break;
      case "type_2":
         imageData = ConversionType2.convert(beamType, geometry, swapped);
         break;
      default:
         // Only type_1 and type_2 are handled; any other equation type fails with DataException.
         throw new DataException("Unknown conversion equation type: " + group.getConversionEquationType());
      }

      // geometry.time is divided by 1 000 000 before it is passed to the Ping; NetcdfFileTest
      // expects neighbouring pings' getTimestamp values to differ by 1000.
      return new Ping(range, ping, geometry.time / 1_000_000, beamConfig, null, planePosition, imageData, loader);
   }

}
