package no.torteno.netcdf;

import no.torteno.korona.data.DataException;
import no.torteno.profos.data.AngleRange;
import no.torteno.profos.data.BeamConfig;
import no.torteno.profos.data.BeamType;
import no.torteno.profos.data.PositionSample;
import no.torteno.profos.data.SonarImage;
import no.torteno.profos.data.SonarLoader;
import no.torteno.profos.data.SonarRecord;
import no.torteno.tools.Maths;
import no.torteno.tools.math.vector.Vector;
import no.torteno.tools.time.TimeUtils;

final class NetcdfPingBuilder {
   private NetcdfPingBuilder() {
   }

   static SonarRecord build(NetcdfPing ping, SonarLoader loader, BeamType beamType) {
      BeamGroup group = ping.getGroup();
      NetcdfReader reader = group.getFile();
      int sampleCount = group.getSampleCount();
      PingGeometry geometry = reader.geometryOf(ping);
      Vector[] angles = geometry.angles;
      Vector firstAngle = angles[0];
      Vector lastAngle = angles[1];
      // Swapped when the second angle is less than 180 degrees ahead of the first after
      // normalizeDegrees. This chooses the edge beam for the origin and is passed to the
      // converters.
      boolean swapped = Maths.normalizeDegrees(Geometry.angle(lastAngle) - Geometry.angle(firstAngle)) < 180.0;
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
         originAngle = (float)Maths.normalizeDegrees(-Geometry.angle(angles[!swapped ? 0 : angles.length - 1]) - angle / 2.0);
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
         originAngle = (float)Maths.normalizeDegrees(-Geometry.angle(angles[0]));
         range = new AngleRange(0.0, -angle * (double)sampleCount);
      }

      float beamAngle = (float)Geometry.value(firstAngle);
      float meanRange = Geometry.mean(geometry.rangeStart, geometry.rangeEnd);
      float soundSpeed = reader.getAbsorptionTable().soundSpeed;
      BeamConfig beamConfig = new BeamConfig(sampleAzimuth, originAngle, beamAngle, soundSpeed, meanRange);
      PositionSample planePosition = new PositionSample(geometry.position, geometry.depth, geometry.heading);
      SonarImage imageData;
      switch(group.getConversionType()) {
      case "type_1":
         imageData = ConversionType1.convert(beamType, geometry, swapped);
         break;
      case "type_2":
         imageData = ConversionType2.convert(beamType, geometry, swapped);
         break;
      default:
         // Only type_1 and type_2 are handled; any other equation type fails with DataException.
         throw new DataException("Unknown conversion equation type: " + group.getConversionType());
      }

      return new SonarRecord(range, ping, TimeUtils.toTimestamp(geometry.time), beamConfig, null, planePosition, imageData, loader);
   }

}
